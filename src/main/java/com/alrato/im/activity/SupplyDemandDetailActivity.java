/*
 * Shows the details of one supply or demand record that arrives in the launching Intent under
 * "obj". It fills the poster header (avatar, name, age, sex icon, creation date, distance), the
 * title, price and content, a preview of the competitors, and a picture grid. It also wires taps
 * to the profile, chat, competitor chooser and image pager screens. The collect and compete
 * buttons send GET requests through the application's shared Volley queue and flip their selected
 * state only when the reply's result code is 1. The record and the local user are read once in
 * onCreate, and every listener reads them afterwards.
 */
package com.alrato.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.ResultR;
import com.alrato.im.domain.SupplyDemandR;
import com.alrato.im.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SupplyDemandDetailActivity extends BaseActivity {
    ImageView imgAvatar, imgUser1, imgUser2, imgSexy;
    TextView tvUsername, tvAge, tvTime, tvLine, tvTitle, tvPrice, tvDetail, tvCompetitorCount;
    ImageButton imgbtnChat;
    GridView gridView;
    LinearLayout lineUser;
    Button btnCollect, btnCompete;

    RequestQueue requestQueue;

    /**
     * Set once in onCreate before initView; every view binding and click listener below
     * dereferences it.
     */
    private SupplyDemandR supplyDemandR;
    private AppUserR localUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView dereferences this at once, so the launching Intent must carry a record under
        // "obj" or the first binding throws.
        supplyDemandR = (SupplyDemandR) getIntent().getSerializableExtra("obj");

        localUser = BiBiApplication.getInstance().getAppUserR();
        requestQueue = BiBiApplication.getInstance().getRequestQueue();
        // The layout must be inflated before initView, because each findViewById there looks up
        // views in it.
        setContentView(R.layout.activity_sd_detail);
        initView();
    }

    private void initView() {
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        imgSexy = (ImageView) findViewById(R.id.img_sexy);
        imgUser1 = (ImageView) findViewById(R.id.img_user1);
        imgUser2 = (ImageView) findViewById(R.id.img_user2);

        tvUsername = (TextView) findViewById(R.id.tv_username);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvLine = (TextView) findViewById(R.id.tv_line);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvDetail = (TextView) findViewById(R.id.tv_detail);
        tvCompetitorCount = (TextView) findViewById(R.id.tv_competitor_count);

        imgbtnChat = (ImageButton) findViewById(R.id.imgbtn_chat);
        gridView = (GridView) findViewById(R.id.noScrollgridview);
        lineUser = (LinearLayout) findViewById(R.id.line_user);

        btnCollect = (Button) findViewById(R.id.btn_collect);
        btnCompete = (Button) findViewById(R.id.btn_compete);

        // The record stores a relative avatar path, which is appended to the server base;
        // ImageLoader fetches it asynchronously into the view.
        ImageLoader.getInstance().displayImage("http://203.0.113.17:10014/bibi" + supplyDemandR.getAvatar(),
                imgAvatar);

        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupplyDemandDetailActivity.this, PersonalActivity.class);
                // The profile screen gets a user object copied field by field from the poster's
                // data in the record, not the local user.
                AppUserR appUserR = new AppUserR();
                appUserR.setUserID(supplyDemandR.getUserID());
                appUserR.setUsername(supplyDemandR.getUsername());
                appUserR.setTelephone(supplyDemandR.getTelephone());
                appUserR.setSexy(supplyDemandR.getSexy());
                appUserR.setAge(supplyDemandR.getAge());
                appUserR.setAvatar(supplyDemandR.getAvatar());
                appUserR.setSignatuer(supplyDemandR.getSignatuer());
                appUserR.setLatitude(supplyDemandR.getLatitude());
                appUserR.setLongitude(supplyDemandR.getLongitude());

                intent.putExtra("user", appUserR);
                startActivity(intent);
            }
        });

        tvUsername.setText(supplyDemandR.getUsername());

        // The unit suffix is added only for a non-empty age; otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(supplyDemandR.getAge())) {
            tvAge.setText(supplyDemandR.getAge() + " 岁");
        }

        // Only the month and day are shown, so records from different years with the same month
        // and day display alike.
        tvTime.setText(new SimpleDateFormat("MM月dd日", Locale.CHINA)
                .format(supplyDemandR.getDateCreated()));

        if (!TextUtils.isEmpty(supplyDemandR.getSexy())) {
            // "1" selects the man icon; any other non-empty value selects the woman icon, and an
            // empty value leaves the layout default.
            imgSexy.setImageResource(TextUtils.equals("1", supplyDemandR.getSexy()) ? R.drawable
                    .icon_man : R.drawable.icon_woman);
        }

        // Distance is shown only when the record has both coordinates and the application's
        // location is non-zero on both axes, with zero treated as unknown. The record's
        // coordinates are strings and are parsed with Double.parseDouble.
        if (!TextUtils.isEmpty(supplyDemandR.getLatitude()) && !TextUtils.isEmpty
                (supplyDemandR.getLongitude()) && BiBiApplication.getInstance()
                .longitude != 0 && BiBiApplication.getInstance().latitude != 0) {
            double line = DistanceUtil.getDistance(new LatLng(Double.parseDouble(supplyDemandR
                    .getLatitude()), Double.parseDouble(supplyDemandR.getLongitude())), new
                    LatLng(BiBiApplication.getInstance().latitude, BiBiApplication.getInstance()
                    .longitude));
            String temp;
            // Under a kilometre the metres are rounded, so 742.6 becomes "743m". Otherwise the
            // distance is divided by 1000 with two fixed decimals, so 1534.2 becomes "1.53km".
            if (line < 1000) {
                temp = Math.round(line) + "m";
            } else {
                temp = new DecimalFormat("#.00").format(line / 1000) + "km";
            }
            tvLine.setText(temp);
        }

        tvTitle.setText(supplyDemandR.getSdTitle());
        tvPrice.setText(supplyDemandR.getSdPrice() + " 元");
        tvDetail.setText(supplyDemandR.getSdContent());

        // The competitor row appears only for a non-empty list. It previews at most the first two
        // avatars, while the count text shows the full list size.
        if (supplyDemandR.getSdCompetitors() != null && supplyDemandR.getSdCompetitors().size() > 0) {
            if (lineUser.getVisibility() == View.GONE) {
                lineUser.setVisibility(View.VISIBLE);
            }
            lineUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SupplyDemandDetailActivity.this, ChooseUserActivity
                            .class).putExtra("ss", supplyDemandR));
                }
            });

            ImageLoader.getInstance().displayImage("http://203.0.113.17:10014/bibi" + supplyDemandR
                    .getSdCompetitors().get(0).getAvatar(), imgUser1);

            tvCompetitorCount.setText("共有 " + supplyDemandR.getSdCompetitors().size() + " 人竞争");

            // The second avatar slot is shown for two or more competitors and hidden for exactly
            // one, so it never keeps a visible but empty slot.
            if (supplyDemandR.getSdCompetitors().size() > 1) {
                if (imgUser2.getVisibility() == View.GONE) {
                    imgUser2.setVisibility(View.VISIBLE);
                }
                ImageLoader.getInstance().displayImage("http://203.0.113.17:10014/bibi" + supplyDemandR
                        .getSdCompetitors().get(1).getAvatar(), imgUser2);
            } else {
                imgUser2.setVisibility(View.GONE);
            }

        } else {
            // With no competitors the whole row is hidden and a hint string replaces the count.
            lineUser.setVisibility(View.GONE);
            tvCompetitorCount.setText(R.string.competitor_count_hint);
        }

        imgbtnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat screen receives the same poster fields as the avatar tap, copied from
                // the record into a fresh user object.
                AppUserR appUserR = new AppUserR();

                appUserR.setUserID(supplyDemandR.getUserID());
                appUserR.setUsername(supplyDemandR.getUsername());
                appUserR.setAvatar(supplyDemandR.getAvatar());
                appUserR.setAge(supplyDemandR.getAge());
                appUserR.setLatitude(supplyDemandR.getLatitude());
                appUserR.setLongitude(supplyDemandR.getLongitude());
                appUserR.setSexy(supplyDemandR.getSexy());
                appUserR.setSignatuer(supplyDemandR.getSignatuer());
                appUserR.setTelephone(supplyDemandR.getTelephone());

                startActivity(new Intent(SupplyDemandDetailActivity.this, ChatActivity.class)
                        .putExtra("user", appUserR));
            }
        });

        // The request sends the button's current state. The button flips only after a reply with
        // result code 1, and a network error is just logged, so the button keeps its old state.
        // For example, an unselected button sends "0", and on success becomes selected.
        btnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Last path segment: "1" when already collected, "0" otherwise
                StringRequest stringRequest = new StringRequest(Request.Method.GET, String.format(
                        "http://203.0.113.17:10014/bibi/rest/supplyDemand/collect/%s/%s/%s",
                        supplyDemandR.getSupplyDemandID(), localUser.getUserID(),
                        btnCollect.isSelected() ? "1" : "0"), new Response
                        .Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Collect", response);
                        // The reply is parsed into a generic ResultR, and only its result code is
                        // checked; any payload is ignored.
                        ResultR<Object> resultR = new Gson().fromJson(response, new
                                TypeToken<ResultR<Object>>() {
                                }.getType());
                        if (1 == resultR.getResultCode()) {
                            if (btnCollect.isSelected()) {
                                btnCollect.setSelected(false);
                            } else {
                                btnCollect.setSelected(true);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Collect Error", error.toString());
                    }
                });
                requestQueue.add(stringRequest);
            }
        });

        // This sets the initial collect state from the record's collect list, selected when
        // CommonUtils.hasId finds the current user's id there. Clicks read this state to choose
        // the last path segment.
        btnCollect.setSelected(supplyDemandR.getSdCollect() != null && CommonUtils.hasId(supplyDemandR.getSdCollect(), BiBiApplication.getInstance().getAppUserR().getUserID()));

        // This works like the collect button but calls the compete endpoint. Its selected state
        // likewise decides whether "1" or "0" is sent and flips only on result code 1.
        btnCompete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Last path segment: "1" when already competing, "0" otherwise
                StringRequest stringRequest = new StringRequest(Request.Method.GET, String.format(
                        "http://203.0.113.17:10014/bibi/rest/supplyDemand/compete/%s/%s/%s",
                        supplyDemandR.getSupplyDemandID(), localUser.getUserID(),
                        btnCompete.isSelected() ? "1" : "0"), new Response
                        .Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Collect", response);
                        ResultR<Object> resultR = new Gson().fromJson(response, new
                                TypeToken<ResultR<Object>>() {
                                }.getType());
                        if (1 == resultR.getResultCode()) {
                            if (btnCompete.isSelected()) {
                                btnCompete.setSelected(false);
                            } else {
                                btnCompete.setSelected(true);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Collect Error", error.toString());
                    }
                });
                requestQueue.add(stringRequest);
            }
        });

        // A probe AppUserR carrying only the local user's id is passed to contains, so whether the
        // button starts selected depends on how AppUserR.equals compares users.
        btnCompete.setSelected(supplyDemandR.getSdCompetitors() != null && supplyDemandR.getSdCompetitors().contains(new AppUserR(localUser.getUserID())));

        // Pictures are stored as one semicolon-separated string of relative paths, so
        // "a.jpg;b.jpg" gives two grid cells. With no pictures the grid gets no adapter.
        if (!TextUtils.isEmpty(supplyDemandR.getSdPictures())) {
            gridView.setAdapter(new GridAdapter(this, supplyDemandR.getSdPictures().split(";")));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The same string is split again on the same separator, so the tapped position
                    // indexes the same entries the adapter shows.
                    String[] urls = supplyDemandR.getSdPictures().split(";");
                    imageBrower(position, urls);
                    for (String url : urls) {
                        Log.d("sdurl", url);
                    }
                }
            });
        }

    }

    /**
     * 打开图片查看器
     */
    private void imageBrower(int position, String[] urls) {
        // The viewer receives the split entries exactly as stored in the record, plus the tapped
        // index to open first.
        Intent intent = new Intent(SupplyDemandDetailActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * One cell per picture path, each item id equal to its position; getItem returns the raw path
     * without the server prefix.
     */
    public class GridAdapter extends BaseAdapter {
        private String[] pics;
        private LayoutInflater layoutInflater;

        public GridAdapter(Context context, String[] pics) {
            this.pics = pics;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return pics.length;
        }

        @Override
        public Object getItem(int position) {
            return pics[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new cell is inflated only when no recycled view is offered. The holder stored in
            // the tag then spares a findViewById on each later bind.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.img_item, parent, false);
                holder = new Holder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The image is loaded on every bind, so a recycled cell replaces the picture it showed
            // for its previous position.
            ImageLoader.getInstance().displayImage("http://203.0.113.17:10014/bibi" + pics[position],
                    holder.imageView);
            return convertView;
        }

        class Holder {
            ImageView imageView;
        }
    }
}

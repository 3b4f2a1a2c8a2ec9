/*
 * Shows the full detail of one post, passed in as the "obj" intent extra. The author's avatar,
 * name, age, sex icon, distance, text, picture grid and praise count are all filled in once in
 * initView. Tapping the avatar, the chat button or a picture opens the profile, chat or image
 * pager screen. Tapping the praise label sends a GET request through the shared Volley queue. Only
 * on a success code does it toggle the local user's ID in the post's praise list and redraw the
 * label from that list, so the screen stays in step with the server without reloading the post.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.alrato.im.domain.DynamicR;
import com.alrato.im.domain.ResultR;
import com.alrato.im.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DynamicDetailActivity extends BaseActivity {

    ImageView imgAvatar, imgSexy;
    TextView tvUsername, tvAge, tvTime, tvLine, tvContent, tvLike;
    ImageButton imgbtnChat;
    GridView gridView;
    /**
     * Post on display. The praise handler rewrites its praise list in place, so later taps and
     * redraws see the updated list rather than the one the screen was opened with.
     */
    private DynamicR dynamicR;
    private RequestQueue requestQueue;
    private AppUserR localUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initView, which dereferences it for every view; if the "obj" extra
        // is absent, initView fails with a null pointer.
        dynamicR = (DynamicR) getIntent().getSerializableExtra("obj");
        localUser = BiBiApplication.getInstance().getAppUserR();
        requestQueue = BiBiApplication.getInstance().getRequestQueue();
        setContentView(R.layout.activity_dynamicdetail);
        initView();
    }

    private void initView() {
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        imgSexy = (ImageView) findViewById(R.id.img_sexy);
        tvUsername = (TextView) findViewById(R.id.tv_username);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvLine = (TextView) findViewById(R.id.tv_line);
        imgbtnChat = (ImageButton) findViewById(R.id.imgbtn_chat);
        gridView = (GridView) findViewById(R.id.noScrollgridview);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvLike = (TextView) findViewById(R.id.tv_like);


        //显示头像
        ImageLoader.getInstance().displayImage("http://203.0.113.17:10014/bibi" + dynamicR.getAvatar(), imgAvatar);
        // Builds a user object from the author fields copied onto the post and hands it to
        // PersonalActivity under "user", so the profile opens without a fetch from this screen.
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DynamicDetailActivity.this, PersonalActivity.class);
                AppUserR appUserR = new AppUserR();
                appUserR.setUserID(dynamicR.getUserID());
                appUserR.setUsername(dynamicR.getUsername());
                appUserR.setTelephone(dynamicR.getTelephone());
                appUserR.setSexy(dynamicR.getSexy());
                appUserR.setAge(dynamicR.getAge());
                appUserR.setAvatar(dynamicR.getAvatar());
                appUserR.setSignatuer(dynamicR.getSignatuer());
                appUserR.setLatitude(dynamicR.getLatitude());
                appUserR.setLongitude(dynamicR.getLongitude());
                intent.putExtra("user", appUserR);
                startActivity(intent);
            }


        });
        tvUsername.setText(dynamicR.getUsername());
        // The age suffix is added only for a non-empty age; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(dynamicR.getAge())) {
            tvAge.setText(dynamicR.getAge() + " 岁");

        }
        // Shows only the month and day of the creation date, using the China locale pattern.
        tvTime.setText(new SimpleDateFormat("MM月dd日", Locale.CHINA).format(dynamicR.getDateCreated()));
        if (!TextUtils.isEmpty(dynamicR.getSexy())) {
            // A sex value of "1" picks the man icon and any other non-empty value the woman icon;
            // an empty value leaves the layout's default image.
            imgSexy.setImageResource(TextUtils.equals("1", dynamicR.getSexy()) ? R.drawable.icon_man : R.drawable.icon_woman);
        }
        // Distance is shown only when the post has both coordinates and the app's own latitude and
        // longitude are both non-zero, zero being read as no location fix. The post's coordinates
        // are strings, so a non-numeric value makes parseDouble throw.
        if (!TextUtils.isEmpty(dynamicR.getLatitude()) && !TextUtils.isEmpty(dynamicR.getLongitude()) &&
                BiBiApplication.getInstance().longitude != 0d && BiBiApplication.getInstance().latitude != 0d) {
            double fDistance = DistanceUtil.getDistance(new LatLng(Double.parseDouble(dynamicR.getLatitude()), Double.parseDouble(dynamicR.getLongitude())),
                    new LatLng(BiBiApplication.getInstance().latitude, BiBiApplication.getInstance().longitude));
            String temp = null;
            // Under a kilometre the distance is rounded to whole metres, e.g. 742.6 becomes
            // "743m". From 1000 up it is shown in kilometres with two decimals, e.g. 12340 becomes
            // "12.34km" and 1000 becomes "1.00km".
            if (fDistance < 1000d) {
                temp = Math.round(fDistance) + "m";
            } else {
                DecimalFormat df = new DecimalFormat("#.00");
                temp = df.format(fDistance / 1000d) + "km";
            }

            tvLine.setText(temp);
        }
        tvContent.setText(dynamicR.getDynamicContent());
        // Sends the same author fields as the avatar handler to ChatActivity under "user".
        imgbtnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUserR appUserR = new AppUserR();
                appUserR.setUserID(dynamicR.getUserID());
                appUserR.setUsername(dynamicR.getUsername());
                appUserR.setAvatar(dynamicR.getAvatar());
                appUserR.setAge(dynamicR.getAge());
                appUserR.setLatitude(dynamicR.getLatitude());
                appUserR.setLongitude(dynamicR.getLongitude());
                appUserR.setSexy(dynamicR.getSexy());
                appUserR.setSignatuer(dynamicR.getSignatuer());
                appUserR.setTelephone(dynamicR.getTelephone());
                startActivity(new Intent(DynamicDetailActivity.this, ChatActivity.class).putExtra("user", appUserR));

            }
        });
        //显示图片
        if (!TextUtils.isEmpty(dynamicR.getDynamicPictures())) {
            // Pictures are stored as one ';'-separated string of relative paths, e.g.
            // "a.jpg;b.jpg" gives two grid cells. The grid is only wired when that string is
            // non-empty.
            gridView.setAdapter(new GridAdapter(this, dynamicR.getDynamicPictures().split(";")));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Re-splits the same string the adapter got, so the tapped index i points at
                    // the same path in this array.
                    String[] urls = dynamicR.getDynamicPictures().split(";");

                    imageBrower(i, urls);
                    for (String url : urls) {
                        Log.d("sdurl", url);
                    }
                }
            });
        }
        // The praise list is a ';'-separated string of user IDs. The label is selected when the
        // current user's ID is in it, and the count comes from split, which drops trailing empty
        // parts: "12;34;" shows " +2". A string of separators only splits to zero parts, and the
        // label text is left as is.
        if (!TextUtils.isEmpty(dynamicR.getDynamicPraise())) {
            tvLike.setSelected(CommonUtils.hasId(dynamicR.getDynamicPraise(), BiBiApplication.getInstance().getAppUserR().getUserID()));
            System.out.println("dynamicR.getDynamicPraise()---" + dynamicR.getDynamicPraise());
            if (dynamicR.getDynamicPraise().split(";").length != 0)
                tvLike.setText(" +" + dynamicR.getDynamicPraise().split(";").length);
        }

        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL carries the post ID, the local user's ID and a last segment of "1" if
                // that user is already in the praise list or "0" if not. The local list changes
                // only after the server answers.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, String.format("http://203.0.113.17:10014/bibi/rest/dynamic/praise/%s/%s/%s"
                        , dynamicR.getDynamicID(), localUser.getUserID(), (dynamicR.getDynamicPraise() != null && CommonUtils.hasId(dynamicR.getDynamicPraise(), localUser.getUserID())) ? "1" : "0"), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        Log.d("Praise", s);
                        ResultR<Object> resultR = new Gson().fromJson(s, new TypeToken<ResultR<Object>>() {
                        }.getType());
                        // On result code 1 the list is toggled. Null or empty is first turned into
                        // "", then the user's ID plus ";" is appended if absent, or removed with
                        // withoutId if present. The label is then redrawn as it was in initView,
                        // and a list left empty clears both the selection and the count.
                        if (1 == resultR.getResultCode()) {
                            if (TextUtils.isEmpty(dynamicR.getDynamicPraise()))
                                dynamicR.setDynamicPraise("");
                            if (!CommonUtils.hasId(dynamicR.getDynamicPraise(), localUser.getUserID())) {
                                String temp = dynamicR.getDynamicPraise();
                                dynamicR.setDynamicPraise(TextUtils.isEmpty(temp) ? BiBiApplication.getInstance().getAppUserR().getUserID() + ";" :
                                        temp + BiBiApplication.getInstance().getAppUserR().getUserID() + ";");
                            } else {
                                dynamicR.setDynamicPraise(CommonUtils.withoutId(dynamicR.getDynamicPraise(), localUser.getUserID()));
                            }
                            if (!TextUtils.isEmpty(dynamicR.getDynamicPraise())) {
                                tvLike.setSelected(CommonUtils.hasId(dynamicR.getDynamicPraise(), BiBiApplication.getInstance().getAppUserR().getUserID()));
                                System.out.println("dynamicR.getDynamicPraise()---" + dynamicR.getDynamicPraise());
                                if (dynamicR.getDynamicPraise().split(";").length != 0)
                                    tvLike.setText(" +" + dynamicR.getDynamicPraise().split(";").length);

                            } else {
                                tvLike.setSelected(false);
                                tvLike.setText(null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed request is only logged; the praise list and the label stay
                        // unchanged.
                        Log.d("Praise Error", volleyError.toString());
                    }
                });

                requestQueue.add(stringRequest);
            }
        });
    }

    /**
     * Opens the pager with every picture path plus the tapped index, so it can start on that
     * picture and page through the rest.
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }


    /**
     * Supplies one grid cell per picture path. It uses a holder kept in each view's tag, so
     * findViewById runs once per inflated cell and not on every recycle.
     */
    private class GridAdapter extends BaseAdapter {
        private String[] pics;
        private LayoutInflater layoutInflater;

        public GridAdapter(Context context, String[] pics) {
            this.pics = pics;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return pics.length;
        }

        @Override
        public Object getItem(int i) {
            return pics[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.img_item, viewGroup, false);
                holder = new Holder();
                holder.imageView = (ImageView) view.findViewById(R.id.item_grida_image);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // Each bind loads the image for position i into the reused ImageView, which replaces
            // whatever the recycled cell showed before.
            ImageLoader.getInstance().displayImage("http://203.0.113.17:10014/bibi" + pics[i], holder.imageView);

            return view;
        }

        class Holder {
            ImageView imageView;
        }
    }
}

/*
 * Renders supply/demand posts as list rows and lets the signed-in user act on them. getView builds
 * each row from a SupplyDemandR: poster details, distance from the device, price, pictures and
 * competitor avatars. Collect and compete taps send a GET through the shared Volley queue, and on
 * a result code of 1 the post object held in the list is edited in place and the list redrawn. The
 * flag passed at construction decides whether a row leaves the list when the user un-collects (2)
 * or withdraws from competing (1). The inner GridAdapter shows the post's ';'-separated picture
 * paths, and tapping one opens a pager at that index.
 */
package com.alrato.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.alrato.im.Constant;
import com.alrato.im.R;
import com.alrato.im.activity.ChatActivity;
import com.alrato.im.activity.ChooseUserActivity;
import com.alrato.im.activity.ImagePagerActivity;
import com.alrato.im.activity.PersonalActivity;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.ResultR;
import com.alrato.im.domain.SupplyDemandR;
import com.alrato.im.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SupplyDemandAdapter extends BaseAdapter {

    /**
     * Backing list, shared with the caller; the collect and compete callbacks may remove entries
     * from it.
     */
    private List<SupplyDemandR> supplyDemandRList;
    private LayoutInflater layoutInflater;
    /**
     * Kept as an Activity because the click handlers start activities from it directly.
     */
    private Activity context;
    private RequestQueue requestQueue;
    /**
     * Row-removal mode: 2 drops a post when it is un-collected, 1 drops it when the user stops
     * competing, and other values drop nothing.
     */
    private int flag;

    public SupplyDemandAdapter(List<SupplyDemandR> supplyDemandRList, Activity context, int flag) {
        this.supplyDemandRList = supplyDemandRList;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.requestQueue = BiBiApplication.getInstance().getRequestQueue();
        this.flag = flag;
    }

    public int getCount() {
        return supplyDemandRList.size();
    }

    public Object getItem(int position) {
        return supplyDemandRList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A fresh row is inflated on every call and convertView is ignored, so visibility checks below
     * start from the layout's defaults. Listeners capture supplyDemandR, so callbacks mutate the
     * same object the list holds.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SupplyDemandR supplyDemandR = supplyDemandRList.get(position);

        // The signed-in user, captured once per row; its id builds the collect/compete URLs and
        // the membership checks.
        final AppUserR localUser = BiBiApplication.getInstance().getAppUserR();

        View view = layoutInflater.inflate(R.layout.supply_demand_item, parent, false);
        Holder holder = new Holder();
        holder.imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
        holder.imgSexy = (ImageView) view.findViewById(R.id.img_sexy);
        holder.imgUser1 = (ImageView) view.findViewById(R.id.img_user1);
        holder.imgUser2 = (ImageView) view.findViewById(R.id.img_user2);
        holder.tvUsername = (TextView) view.findViewById(R.id.tv_username);
        holder.tvAge = (TextView) view.findViewById(R.id.tv_age);
        holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
        holder.tvLine = (TextView) view.findViewById(R.id.tv_line);
        holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
        holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
        holder.tvDetail = (TextView) view.findViewById(R.id.tv_detail);
        holder.tvCompetitorCount = (TextView) view.findViewById(R.id.tv_competitor_count);
        holder.imgbtnChat = (ImageButton) view.findViewById(R.id.imgbtn_chat);
        holder.gridView = (GridView) view.findViewById(R.id.noScrollgridview);
        holder.lineUser = (LinearLayout) view.findViewById(R.id.line_user);
        holder.btnCollect = (Button) view.findViewById(R.id.btn_collect);
        holder.btnCompete = (Button) view.findViewById(R.id.btn_compete);

        view.setTag(holder);

        // Avatar fields hold paths relative to Constant.BASE_URL, which is prepended here and for
        // every other image.
        ImageLoader.getInstance().displayImage(Constant.BASE_URL + supplyDemandR.getAvatar(), holder.imgAvatar);

        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile screen receives an AppUserR assembled from the poster fields copied
                // onto the post, not one fetched from the server.
                Intent intent = new Intent(context, PersonalActivity.class);
                AppUserR user = new AppUserR();
                user.setUserID(supplyDemandR.getUserID());
                user.setUsername(supplyDemandR.getUsername());
                user.setTelephone(supplyDemandR.getTelephone());
                user.setSexy(supplyDemandR.getSexy());
                user.setAge(supplyDemandR.getAge());
                user.setAvatar(supplyDemandR.getAvatar());
                user.setSignatuer(supplyDemandR.getSignatuer());
                user.setLatitude(supplyDemandR.getLatitude());
                user.setLongitude(supplyDemandR.getLongitude());


                intent.putExtra("user", user);
                context.startActivity(intent);
            }
        });

        holder.tvUsername.setText(supplyDemandR.getUsername());
        // An empty age leaves the age text as the layout defines it; otherwise the age gets a unit
        // suffix.
        if (!TextUtils.isEmpty(supplyDemandR.getAge())) {
            holder.tvAge.setText(supplyDemandR.getAge() + " 岁");
        }

        // Shows only month and day of the creation date, formatted with a CHINA locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        holder.tvTime.setText(simpleDateFormat.format((supplyDemandR.getDateCreated())));

        if (!TextUtils.isEmpty(supplyDemandR.getSexy())) {
            // Sex "1" selects the male icon; any other non-empty value selects the female icon.
            holder.imgSexy.setImageResource(TextUtils.equals("1", supplyDemandR.getSexy()) ? R.drawable.icon_man : R.drawable.icon_woman);
        }


        // Coordinates are strings; empty or "0" on either axis means unknown, and no distance is
        // shown.
        if (!TextUtils.isEmpty(supplyDemandR.getLatitude()) && !TextUtils.equals(supplyDemandR.getLatitude(), "0") &&
                !TextUtils.equals(supplyDemandR.getLongitude(), "0") && !TextUtils.isEmpty(supplyDemandR.getLongitude())) {
            // The device position also counts as unknown when either axis is exactly 0, which
            // skips the distance.
            if (BiBiApplication.getInstance().longitude != 0 && BiBiApplication.getInstance().latitude != 0) {
                double line = DistanceUtil.getDistance(new LatLng(Double.parseDouble(supplyDemandR.getLatitude())
                        , Double.parseDouble(supplyDemandR.getLongitude()))
                        , new LatLng(BiBiApplication.getInstance().latitude, BiBiApplication.getInstance().longitude));
                String temp;
                // Under 1000 m the distance is rounded to whole metres, e.g. 850.4 gives "850m".
                // Otherwise it is shown in kilometres to two decimals, e.g. 2345.6 m gives 2.3456
                // and then "2.35km".
                if (line < 1000) {
                    temp = Math.round(line) + "m";
                } else {
                    temp = new DecimalFormat("#.00").format(line / 1000) + "km";
                }
                holder.tvLine.setText(temp);
            }
        }

        holder.tvTitle.setText(supplyDemandR.getSdTitle());
        holder.tvPrice.setText(supplyDemandR.getSdPrice() + " 元");

        holder.tvDetail.setText(supplyDemandR.getSdContent());

        // The competitor strip shows only when at least one competitor exists, with the first
        // avatar always shown and the second one only when there are two or more.
        if (supplyDemandR.getSdCompetitors() != null && supplyDemandR.getSdCompetitors().size() > 0) {

            if (holder.lineUser.getVisibility() == View.GONE) {
                holder.lineUser.setVisibility(View.VISIBLE);
            }

            holder.lineUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the strip passes the whole post, competitors included, under the key
                    // "ss".
                    context.startActivity(new Intent(context, ChooseUserActivity.class).putExtra("ss", supplyDemandR));
                }
            });

            ImageLoader.getInstance().displayImage(Constant.BASE_URL + supplyDemandR.getSdCompetitors().get(0).getAvatar(), holder.imgUser1);

            holder.tvCompetitorCount.setText("共有 " + supplyDemandR.getSdCompetitors().size() + " 人竞争");

            if (supplyDemandR.getSdCompetitors().size() > 1) {

                if (holder.imgUser2.getVisibility() == View.GONE) {
                    holder.imgUser2.setVisibility(View.VISIBLE);
                }

                ImageLoader.getInstance().displayImage(Constant.BASE_URL + supplyDemandR.getSdCompetitors().get(1).getAvatar(), holder.imgUser2);

            } else {
                holder.imgUser2.setVisibility(View.GONE);
            }

        } else {
            holder.lineUser.setVisibility(View.GONE);
            // With no competitors the count line falls back to the string resource hint instead of
            // a number.
            holder.tvCompetitorCount.setText(R.string.competitor_count_hint);
        }

        holder.imgbtnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat target is rebuilt from the post's poster fields, the same ones used for the
                // profile screen.
                AppUserR user = new AppUserR();
                user.setUserID(supplyDemandR.getUserID());
                user.setUsername(supplyDemandR.getUsername());
                user.setAvatar(supplyDemandR.getAvatar());
                user.setAge(supplyDemandR.getAge());
                user.setLatitude(supplyDemandR.getLatitude());
                user.setLongitude(supplyDemandR.getLongitude());
                user.setSexy(supplyDemandR.getSexy());
                user.setSignatuer(supplyDemandR.getSignatuer());
                user.setTelephone(supplyDemandR.getTelephone());
                context.startActivity(new Intent(context, ChatActivity.class).putExtra("user", user));
            }
        });

        holder.btnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The last URL argument is "1" when the local user's id is already in sdCollect
                // and "0" otherwise. It is computed at tap time, so it reflects the current toggle
                // state.
                StringRequest stringRequest = new StringRequest(Request.Method.GET
                        , String.format(Constant.COLLECT_SUPLY_DEMAND_URL, supplyDemandR.getSupplyDemandID(),
                        localUser.getUserID(), (supplyDemandR.getSdCollect() != null && CommonUtils.hasId(supplyDemandR.getSdCollect(), localUser.getUserID())) ? "1" : "0")
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("Collect", s);
                        // The body is parsed as a generic ResultR, and only resultCode 1 changes
                        // local state; other codes and network errors leave the row as it was.
                        ResultR<Object> resultR = new Gson().fromJson(s, new TypeToken<ResultR<Object>>() {
                        }.getType());
                        if (1 == resultR.getResultCode()) {
                            // Normalises a null collector string to empty so the hasId/withoutId
                            // calls below get a string.
                            if (TextUtils.isEmpty(supplyDemandR.getSdCollect())) {
                                supplyDemandR.setSdCollect("");
                            }
                            // Toggles locally to mirror the request: the id is appended with ';'
                            // as separator when absent, e.g. "a" becomes "a;b", and removed via
                            // withoutId when present.
                            if (!CommonUtils.hasId(supplyDemandR.getSdCollect(), localUser.getUserID())) {
                                String temp = supplyDemandR.getSdCollect();
                                // Appends the id read from the application's current user rather
                                // than localUser, the object captured when this row was drawn.
                                supplyDemandR.setSdCollect(TextUtils.isEmpty(temp) ? BiBiApplication.getInstance().getAppUserR().getUserID() :
                                        temp + ";" + BiBiApplication.getInstance().getAppUserR().getUserID());
                            } else {
                                supplyDemandR.setSdCollect(CommonUtils.withoutId(supplyDemandR.getSdCollect(), localUser.getUserID()));
                                // Only in mode 2 is the un-collected post removed from the backing
                                // list before the redraw.
                                if (flag == 2) {
                                    supplyDemandRList.remove(supplyDemandR);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("Collect Error", volleyError.toString());
                    }
                });

                requestQueue.add(stringRequest);
            }
        });

        // The selected state marks the collect button as active when the current user's id appears
        // in sdCollect.
        holder.btnCollect.setSelected(supplyDemandR.getSdCollect() != null && CommonUtils.hasId(supplyDemandR.getSdCollect(), BiBiApplication.getInstance().getAppUserR().getUserID()));

        holder.btnCompete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringRequest stringRequest = new StringRequest(Request.Method.GET
                        , String.format(Constant.COMPETE_SUPLY_DEMAND_URL, supplyDemandR.getSupplyDemandID()
                        , localUser.getUserID(), (supplyDemandR.getSdCompetitors() != null && supplyDemandR.getSdCompetitors().contains(new AppUserR(localUser.getUserID()))) ? "1" : "0")
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // This success path mirrors the collect handler but toggles the competitor
                        // list instead of the collector string.
                        Log.d("Collect", s);
                        ResultR<Object> resultR = new Gson().fromJson(s, new TypeToken<ResultR<Object>>() {
                        }.getType());
                        if (1 == resultR.getResultCode()) {
                            // A missing list is replaced with an empty one so the add and remove
                            // calls below always have a list to act on.
                            if (supplyDemandR.getSdCompetitors() == null) {
                                supplyDemandR.setSdCompetitors(new ArrayList<AppUserR>());
                            }
                            List<AppUserR> tempList = supplyDemandR.getSdCompetitors();

                            AppUserR appUserR = new AppUserR(localUser.getUserID());
                            if (tempList.contains(appUserR)) {
                                // Removal also relies on AppUserR equality, since appUserR carries
                                // only the id.
                                tempList.remove(appUserR);
                                // Only in mode 1 does withdrawing from a post also take the post
                                // out of the backing list.
                                if (flag == 1) {
                                    supplyDemandRList.remove(supplyDemandR);
                                }
                            } else {
                                // The avatar is copied so the competitor strip can show the new
                                // entry right after the redraw.
                                appUserR.setAvatar(localUser.getAvatar());
                                tempList.add(appUserR);
                            }

                            notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("Collect Error", volleyError.toString());
                    }
                });

                requestQueue.add(stringRequest);
            }
        });
        holder.btnCompete.setSelected(supplyDemandR.getSdCompetitors() != null && supplyDemandR.getSdCompetitors().contains(new AppUserR(localUser.getUserID())));

        // With no pictures the grid gets no adapter and keeps whatever the layout shows.
        if (!TextUtils.isEmpty(supplyDemandR.getSdPictures())) {
            // Pictures are one ';'-separated string of relative paths. Each becomes a grid cell,
            // e.g. "p1.jpg;p2.jpg" gives two cells.
            holder.gridView.setAdapter(new GridAdapter(context, supplyDemandR.getSdPictures().split(";")));
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // The click handler splits the string again at tap time, so the index i lines
                    // up with the grid built from the same split.
                    String[] urls = supplyDemandR.getSdPictures().split(";");
                    imageBrower(i, urls);

                    for (String url : urls) {
                        Log.d("sdurl", url);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Holds the row's views while getView fills it; it is set as the row's tag, but getView never
     * reads it back.
     */
    class Holder {
        ImageView imgAvatar, imgSexy, imgUser1, imgUser2;
        TextView tvUsername, tvAge, tvTime, tvLine, tvTitle, tvPrice, tvDetail, tvCompetitorCount;
        ImageButton imgbtnChat;
        GridView gridView;
        LinearLayout lineUser;
        Button btnCollect, btnCompete;
    }

    /**
     * Opens the full-screen pager with every picture path and the tapped index; paths are passed
     * without BASE_URL.
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    /**
     * Shows one image cell per picture path, and unlike the outer adapter it recycles cells.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        /**
         * Relative picture paths, one per cell; the array length is the cell count.
         */
        private String[] pics;

        class Holder {
            ImageView imageView;
        }

        public GridAdapter(Context context, String[] pics) {
            this.pics = pics;
            this.layoutInflater = LayoutInflater.from(context);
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
            // Inflates and tags a cell only when none is recycled; otherwise the holder is taken
            // back from the recycled view's tag.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.img_item, viewGroup, false);
                holder = new Holder();
                holder.imageView = (ImageView) view.findViewById(R.id.item_grida_image);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            // Each cell loads its image from BASE_URL plus its path, so a recycled cell is
            // repointed to the new index.
            ImageLoader.getInstance().displayImage(Constant.BASE_URL + pics[i], holder.imageView);

            return view;
        }
    }
}

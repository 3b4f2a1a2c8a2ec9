/*
 * Shows a list of posts with a date, text, picture grid and like count per row, and lets the local
 * user like, unlike or delete each post through Volley requests built from Constant URLs. The
 * DynamicR list is held by reference, so after the server confirms a change, the response
 * callbacks edit those objects or that list in place and call notifyDataSetChanged to redraw. The
 * nested GridAdapter draws the post's semicolon-separated picture paths, and tapping a cell hands
 * every path to ImagePagerActivity.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alrato.im.BiBiApplication;
import com.alrato.im.Constant;
import com.alrato.im.R;
import com.alrato.im.activity.ImagePagerActivity;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.DynamicR;
import com.alrato.im.domain.ResultR;
import com.alrato.im.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MyDynamicAdapter extends BaseAdapter {
    /**
     * Assigned without copying, so a confirmed delete also removes the post from the caller's
     * list.
     */
    private List<DynamicR> dynamicRList;
    private Activity activity;
    private LayoutInflater layoutInflater;
    /**
     * The application-wide Volley queue; every like and delete request from a row is added here.
     */
    private RequestQueue requestQueue;

    public MyDynamicAdapter(List<DynamicR> dynamicRList, Activity activity) {
        this.dynamicRList = dynamicRList;
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
        requestQueue = BiBiApplication.getInstance().getRequestQueue();
    }

    @Override
    public int getCount() {
        return dynamicRList.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamicRList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs follow list order rather than any post ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both locals are final because the listeners and Volley callbacks below capture them, so
        // a late response still acts on this post object even if the list has shifted.
        final DynamicR dynamicR = dynamicRList.get(position);
        final AppUserR localUser = BiBiApplication.getInstance().getAppUserR();

        // A new row is inflated on every call, so views such as tv_like start from layout defaults
        // and need no reset when a post has no likes.
        View view = layoutInflater.inflate(R.layout.my_dynamic_item, parent, false);
        Holder holder = new Holder();
        holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
        holder.gridView = (GridView) view.findViewById(R.id.noScrollgridview);
        holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
        holder.tvLike = (TextView) view.findViewById(R.id.tv_like);
        holder.imgbtnDelete = (ImageButton) view.findViewById(R.id.imgbtn_delete);

        view.setTag(holder);


        // Day-level date only, e.g. 7 March becomes 03月07日.
        holder.tvTime.setText(new SimpleDateFormat("MM月dd日", Locale.CHINA).format(dynamicR.getDateCreated()));
        holder.tvContent.setText(dynamicR.getDynamicContent());

        // Picture paths are relative to Constant.BASE_URL and separated by ';'; with none, the
        // grid gets no adapter and shows nothing.
        if (!TextUtils.isEmpty(dynamicR.getDynamicPictures())) {
            holder.gridView.setAdapter(new GridAdapter(activity, dynamicR.getDynamicPictures().split(";")));
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The string is split again at click time, so the tapped grid position indexes
                    // the same array GridAdapter shows, e.g. "a.jpg;b.jpg" with the second cell
                    // tapped gives index 1.
                    String[] urls = dynamicR.getDynamicPictures().split(";");
                    imageBrower(position, urls);
                    for (String url : urls) {
                        Log.d("sdurl", url);
                    }
                }
            });
        }

        // The like list holds user IDs each followed by ';'. Trailing empty strings are dropped by
        // split, so "7;42;" gives " +2", and the selected state marks whether the local user is
        // among them.
        if (!TextUtils.isEmpty(dynamicR.getDynamicPraise())) {
            holder.tvLike.setSelected(CommonUtils.hasId(dynamicR.getDynamicPraise(), BiBiApplication.getInstance().getAppUserR().getUserID()));
            if (dynamicR.getDynamicPraise().split(";").length != 0)
                holder.tvLike.setText(" +" + dynamicR.getDynamicPraise().split(";").length);
        }

        // Toggles the local user's like; the local state changes only after the server answers
        // with result code 1.
        holder.tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringRequest stringRequest = new StringRequest(
                        Request.Method.GET,
                        String.format(Constant.PRAISE_DYNAMIC_URL,
                                dynamicR.getDynamicID(),
                                localUser.getUserID(),
                                (dynamicR.getDynamicPraise() != null && CommonUtils.hasId(dynamicR.getDynamicPraise(), localUser.getUserID())) ? "1" : "0"),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Praise", response);

                                ResultR<Object> result = new Gson().fromJson(response, new TypeToken<ResultR<Object>>() {}.getType());

                                if (1 == result.getResultCode()) {
                                    // A null list becomes "" so the ID check and the concatenation
                                    // below work on a string.
                                    if (TextUtils.isEmpty(dynamicR.getDynamicPraise()))
                                        dynamicR.setDynamicPraise("");

                                    // Adding appends "ID;", e.g. "7;" becomes "7;42;" and ""
                                    // becomes "42;", which keeps the format the count above relies
                                    // on.
                                    if (!CommonUtils.hasId(dynamicR.getDynamicPraise(), localUser.getUserID())) {
                                        String temp = dynamicR.getDynamicPraise();
                                        dynamicR.setDynamicPraise(TextUtils.isEmpty(temp) ? BiBiApplication.getInstance().getAppUserR().getUserID() + ";" : temp + BiBiApplication.getInstance().getAppUserR().getUserID() + ";");
                                    } else {
                                        // Already liked, so CommonUtils.withoutId drops the local
                                        // user's ID from the list.
                                        dynamicR.setDynamicPraise(CommonUtils.withoutId(dynamicR.getDynamicPraise(), localUser.getUserID()));
                                    }
                                    // Redraws the rows, and the new like count and selected state
                                    // come from the updated string.
                                    notifyDataSetChanged();
                                }
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Failures are only logged; the row keeps its previous like state.
                                Log.d("Praise Error", error.toString());
                            }
                        }
                );

                requestQueue.add(stringRequest);
            }
        });

        // Deletes this post on the server and removes it from the list only when the result code
        // is 1.
        holder.imgbtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringRequest stringRequest = new StringRequest(Request.Method.DELETE, String.format(Constant.DELETE_DYNAMIC_URL, dynamicR.getDynamicID()),

                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Praise", response);

                                ResultR<Object> result = new Gson().fromJson(response, new TypeToken<ResultR<Object>>() {}.getType());

                                if (1 == result.getResultCode()) {

                                    // Removes by object rather than by position, so the right post
                                    // goes even if rows moved while the request was pending.
                                    dynamicRList.remove(dynamicR);

                                    notifyDataSetChanged();
                                }
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Praise Error", error.toString());
                            }
                        }
                );

                requestQueue.add(stringRequest);

            }
        });
        return view;
    }

    /**
     * Sends the raw relative paths under "image_urls" and the tapped index under "image_index";
     * BASE_URL is not added here.
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        // 图片的路径数组
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        activity.startActivity(intent);
    }


    /**
     * Feeds one post's picture paths to the grid, one image cell per path.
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

            // Grid cells are reused: a new cell is inflated only when none is offered, and its
            // holder is stored in the tag for later reuse.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.img_item, parent, false);
                holder = new Holder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The full image address is BASE_URL followed by the stored relative path, loaded
            // through the shared ImageLoader.
            ImageLoader.getInstance().displayImage(Constant.BASE_URL + pics[position], holder.imageView);

            return convertView;
        }


        class Holder {
            ImageView imageView;
        }
    }

    class Holder {
        TextView tvTime;
        TextView tvContent;
        TextView tvLike;
        GridView gridView;
        ImageButton imgbtnDelete;

    }
}

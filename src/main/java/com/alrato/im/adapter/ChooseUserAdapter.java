/*
 * Fills the list of competitors for one supply or demand post, and lets the post's owner pick one
 * of them. Each row shows the competitor's avatar, name and sex, with buttons to open their
 * profile or chat. The choose button sends a request to the server. On success it stores the
 * chosen user ID on the shared post object and redraws every row, so only the chosen row reads
 * "已选择".
 */
package com.alrato.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.activity.ChatActivity;
import com.alrato.im.activity.PersonalActivity;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.ResultR;
import com.alrato.im.domain.SupplyDemandR;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 选择竞争者
 */
public class ChooseUserAdapter extends BaseAdapter {

    /**
     * Both the row data and the chosen user come from this object, so the adapter sees changes
     * made to it elsewhere.
     */
    private SupplyDemandR supplyDemandR;
    private Activity context;
    private LayoutInflater layoutInflater;

    public ChooseUserAdapter(SupplyDemandR supplyDemandR, Activity context) {
        this.supplyDemandR = supplyDemandR;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads the competitor list again on each call, so changes to the post's list show after
        // notifyDataSetChanged.
        return supplyDemandR.getSdCompetitors().size();
    }

    @Override
    public Object getItem(int position) {
        return supplyDemandR.getSdCompetitors().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when no recycled view is given. The Holder saved in the tag avoids
     * calling findViewById again for reused rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.choose_user_item, parent, false);
            holder = new Holder();
            holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            holder.imgSexy = (ImageView) convertView.findViewById(R.id.img_sexy);
            holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
            holder.imgbtnChat = (ImageButton) convertView.findViewById(R.id.imgbtn_chat);
            holder.tvChoose = (TextView) convertView.findViewById(R.id.tv_choose);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Each item in getSdCompetitors is cast to AppUserR.
        final AppUserR appUserR = (AppUserR) supplyDemandR.getSdCompetitors().get(position);
        // The avatar field holds a path, which is added to the server's base address.
        ImageLoader.getInstance().displayImage("http://203.0.113.17:10014/bibi" + appUserR.getAvatar(), holder.imgAvatar);
        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonalActivity.class);
                intent.putExtra("user", appUserR);
                context.startActivity(intent);
            }
        });
        holder.tvUsername.setText(appUserR.getUsername());
        // A value of "1" means male, and any other non-empty value shows the female icon. An empty
        // value leaves the icon unchanged.
        if (!TextUtils.isEmpty(appUserR.getSexy())) {
            holder.imgSexy.setImageResource(TextUtils.equals("1", appUserR.getSexy()) ? R.drawable.icon_man : R.drawable.icon_woman);
        }
        holder.imgbtnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ChatActivity.class).putExtra("user", appUserR));
            }
        });
        // The label compares the chosen user ID with this row's user ID. If no one is chosen, the
        // label is not set here.
        if (null != supplyDemandR.getChooseUser()) {
            holder.tvChoose.setText(supplyDemandR.getChooseUser().equals(appUserR.getUserID()) ? "已选择" : "选择");
        }
        holder.tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(BiBiApplication.getInstance().getAppUserR().getUserID() + " --- " + supplyDemandR.getUserID());
                // 只有发布者本人可以选择竞争者
                if (BiBiApplication.getInstance().getAppUserR().getUserID().equals(supplyDemandR.getUserID())) {
                    // The request path holds the post ID and then the competitor ID.
                    BiBiApplication.getInstance().getData(Request.Method.GET, String.format("http://203.0.113.17:10014/bibi/rest/supplyDemand/choose/%s/%s", supplyDemandR.getSupplyDemandID(), appUserR.getUserID()), new BiBiApplication.OnDataResponse() {
                        @Override
                        public void onSuccess(String response) {
                            Log.i("choose", response);
                            ResultR<String> resultR = new Gson().fromJson(response, new TypeToken<ResultR<Object>>() {
                            }.getType());
                            // A resultCode of 1 means the choice was saved. resultInfo is stored
                            // as the chosen user, and the whole list is redrawn so the old "已选择"
                            // label changes too.
                            if (1 == resultR.getResultCode()) {
                                supplyDemandR.setChooseUser(resultR.getResultInfo());
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, resultR.getResultMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailed(VolleyError error) {
                            // On a network failure the error is only logged, so the labels stay as
                            // they were.
                            Log.e("choose", error.toString());
                        }
                    });
                } else {
                    Toast.makeText(context, "不能更改他人竞争者", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views. It is stored in the row's tag when the row is first inflated.
     */
    class Holder {
        ImageView imgAvatar, imgSexy;
        TextView tvUsername, tvChoose;
        ImageButton imgbtnChat;
    }
}

/*
 * Binds a list of AppUserR users to list rows that show avatar, name, age, gender icon and
 * distance from the device's current location. Each row passes its own user object to other
 * screens. The avatar and the dynamic_person view both open PersonalActivity, and the chat button
 * opens ChatActivity, each with the row's AppUserR under the "user" extra. Distance follows the
 * same rules as the post list: it is shown only when both sides have non-zero coordinates, in
 * meters below 1000 and in kilometers from 1000 up.
 */
package com.alrato.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.activity.ChatActivity;
import com.alrato.im.activity.PersonalActivity;
import com.alrato.im.domain.AppUserR;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class DynamicPeopleAdapter extends BaseAdapter {
    /**
     * Stored by reference from the constructor and read directly by getCount and getView, so
     * changes to it appear after notifyDataSetChanged.
     */
    private List<AppUserR>  appUserRList;
    private LayoutInflater layoutInflater;
    private Activity context;
    public DynamicPeopleAdapter(List<AppUserR> appUserRList,Activity context){
        this.appUserRList=appUserRList;
        this.context=context;
        this.layoutInflater=LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return appUserRList.size();
    }

    @Override
    public Object getItem(int position) {
        return appUserRList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
            // Every call inflates a new row instead of reusing convertView, so fields left unset
            // below (age, gender icon, distance) show the layout's defaults.
            convertView=layoutInflater.inflate(R.layout.dynamic_people_item,parent,false);
            holder=new Holder();
            holder.imgAvatar=(ImageView) convertView.findViewById(R.id.img_avatar);
            holder.imgSexy=(ImageView) convertView.findViewById(R.id.img_sexy);
            holder.tvUsername=(TextView) convertView.findViewById(R.id.tv_username);
            holder.tvAge=(TextView) convertView.findViewById(R.id.tv_age);
            holder.tvLine=(TextView) convertView.findViewById(R.id.tv_line);
            holder.imgbtnChat=(ImageButton) convertView.findViewById(R.id.imgbtn_chat);
            holder.dynamic_person=convertView.findViewById(R.id.dynamic_person);
            convertView.setTag(holder);
        // Final so the click listeners below can capture this row's user. Unlike the post list,
        // the same AppUserR object is put into the intents rather than a copy built field by
        // field.
        final  AppUserR appUserR=appUserRList.get(position);
        ImageLoader.getInstance().displayImage("http://203.0.113.17:10014/bibi" +  appUserR.getAvatar(),holder.imgAvatar);
        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,PersonalActivity.class);
                intent.putExtra("user",appUserR);
                context.startActivity(intent);
            }
        });

        // The dynamic_person view opens the same profile screen, with the same extra, as the
        // avatar does.
        holder.dynamic_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,PersonalActivity.class);
                intent.putExtra("user",appUserR);
                context.startActivity(intent);
            }
        });

        holder.tvUsername.setText(appUserR.getUsername());
        if (!TextUtils.isEmpty(appUserR.getAge())){
            holder.tvAge.setText(appUserR.getAge()+" 岁");
        }
        if (!TextUtils.isEmpty(appUserR.getSexy())){
            // "1" selects the man icon; any other non-empty value selects the woman icon.
            holder.imgSexy.setImageResource(TextUtils.equals("1",appUserR.getSexy())? R.drawable.icon_man:R.drawable.icon_woman);
        }
        // Coordinates are strings; if either is empty or "0" on the user's side, or the device
        // latitude or longitude is 0, tvLine is left unset.
        if (!TextUtils.isEmpty(appUserR.getLatitude())&&!TextUtils.isEmpty(appUserR.getLongitude())
                &&!TextUtils.equals(appUserR.getLatitude(),"0")&&!TextUtils.equals(appUserR.getLongitude(),"0")&&BiBiApplication.getInstance().longitude!=0&&BiBiApplication.getInstance().latitude!=0){
            double line= DistanceUtil.getDistance(new LatLng(Double.parseDouble(appUserR.getLatitude()),Double.parseDouble(appUserR.getLongitude())),
                    new LatLng(BiBiApplication.getInstance().latitude, BiBiApplication.getInstance().longitude));
            String temp ;
            // For example, 432.7 rounds to "433m", while 3200 becomes "3.20km" through the
            // two-decimal pattern.
            if (line<1000){
                temp=Math.round(line)+"m";
            }else {
                temp=new DecimalFormat("#.00").format(line/1000)+"km";
            }
            holder.tvLine.setText(temp);
        }
        holder.imgbtnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat opens with the same AppUserR this row displays.
                context.startActivity(new Intent(context, ChatActivity.class).putExtra("user", appUserR));
            }
        });
        return convertView;
    }
    /**
     * Views of one row, set as the row's tag; getView here never reads it back.
     */
    class  Holder{
        ImageView imgAvatar,imgSexy;
        TextView tvUsername,tvAge,tvLine;
        ImageButton imgbtnChat;
        View dynamic_person;
    }
}

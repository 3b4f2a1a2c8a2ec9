/*
 * Shows one user's profile card, passed in as the "obj" intent extra. It displays the avatar, name
 * and a gender icon, plus the distance between this user and the device position stored in the
 * application object. Tapping the avatar opens the personal page, and the chat button opens a
 * chat; both receive the same user under the key "user".
 */
package com.alrato.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.domain.AppUserR;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

public class DynamicPeopleActivity extends BaseActivity {

    private AppUserR appUserR;
    ImageView imgAvatar;
    ImageView imgSexy;
    TextView tvUsername;
    TextView tvLine;
    ImageButton imgbtnChat;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // A user must be present in the extra, because initView dereferences it at once.
        appUserR = (AppUserR) getIntent().getSerializableExtra("obj");
        setContentView(R.layout.activity_dynamicdetail);
        initView();
    }

    private void initView() {
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        imgSexy = (ImageView) findViewById(R.id.img_sexy);
        tvUsername = (TextView) findViewById(R.id.tv_username);
        tvLine = (TextView) findViewById(R.id.tv_line);
        imgbtnChat = (ImageButton) findViewById(R.id.imgbtn_chat);

        ImageLoader.getInstance().displayImage("http://203.0.113.17:10014/bibi" + appUserR.getAvatar(), imgAvatar);
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DynamicPeopleActivity.this, PersonalActivity.class);
                intent.putExtra("user", appUserR);
                startActivity(intent);
            }
        });
        tvUsername.setText(appUserR.getUsername());
        if (!TextUtils.isEmpty(appUserR.getSexy())) {
            // "1" shows the man icon, and any other non-empty value shows the woman icon. When the
            // value is empty, the layout's image is kept.
            imgSexy.setImageResource(TextUtils.equals("1", appUserR.getSexy()) ? R.drawable.icon_man : R.drawable.icon_woman);
        }
        //计算位置
        if (!TextUtils.isEmpty(appUserR.getLatitude()) && !TextUtils.isEmpty(appUserR.getLongitude())
                && BiBiApplication.getInstance().longitude != 0.0
                && !TextUtils.equals(appUserR.getLatitude(), "0") && !TextUtils.equals(appUserR.getLongitude(), "0")
                && BiBiApplication.getInstance().latitude != 0.0) {
            // The distance is computed only when both coordinates of each side are set and
            // non-zero; otherwise tvLine keeps its layout text. Both user coordinate strings must
            // parse as doubles, or parseDouble throws.
            double line = DistanceUtil.getDistance(new LatLng(Double.parseDouble(appUserR.getLatitude()), Double.parseDouble(appUserR.getLongitude())),
                    new LatLng(BiBiApplication.getInstance().latitude, BiBiApplication.getInstance().longitude));
            String temp;
            // Under 1000 the value is rounded to whole metres, so 856.4 gives "856m". From 1000 up
            // it is divided by 1000 and given two decimals, so 1234.5 gives "1.23km".
            if (line < 1000.0) {
                temp = (Math.round(line) + "m");
            } else {
                temp = (new DecimalFormat("#.00").format(line / 1000) + "km");
            }
            tvLine.setText(temp);
        }

        imgbtnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat screen receives the same user object under the same "user" key as the
                // personal page.
                startActivity(new Intent(DynamicPeopleActivity.this, ChatActivity.class).putExtra("user", appUserR));
            }
        });
    }
}

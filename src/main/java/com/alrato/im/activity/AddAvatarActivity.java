/*
 * Lets the user pick one image, previews it, and uploads its raw bytes as application/octet-stream
 * to the avatar URL formatted with the current user's ID, using PublishActivity's pick and upload
 * steps. On success the string in the server's resultInfo becomes the stored user's avatar, the
 * updated user is saved back to the application, and RESULT_OK goes to the caller.
 */
package com.alrato.im.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrato.im.BiBiApplication;
import com.alrato.im.Constant;
import com.alrato.im.R;
import com.alrato.im.domain.AppUserR;

/**
 * 上传头像
 */
public class AddAvatarActivity extends PublishActivity {

    private ImageView imgAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_avatar);
        // Any non-null "mo" extra switches the title to the edit wording.
        if (getIntent().getStringExtra("mo") != null) {
            ((TextView) findViewById(R.id.tv_title)).setText("修改头像");
        }
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
    }

    @Override
    protected void onPicturePicked(Uri uri) {
        // Clearing first keeps at most one picture, so the upload always sends the latest pick.
        pictureUris.clear();
        pictureUris.add(uri);
        imgAvatar.setImageURI(uri);
    }

    public void onUploadClick(View view) {
        if (pictureUris.isEmpty()) {
            Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        byte[] bytes = read(pictureUris.get(0));
        if (bytes != null) {
            upload(String.format(Constant.ADD_AVATAR_URL, BiBiApplication.getInstance().getAppUserR().getUserID()),
                    bytes, "application/octet-stream", "头像上传中...", "头像上传");
        }
    }

    @Override
    protected void onUploaded(Object resultInfo) {
        AppUserR appUserR = BiBiApplication.getInstance().getAppUserR();
        appUserR.setAvatar((String) resultInfo);
        BiBiApplication.getInstance().setAppUserR(appUserR);
        setResult(RESULT_OK);
        finish();
    }
}

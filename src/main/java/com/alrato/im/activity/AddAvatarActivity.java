package com.alrato.im.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrato.im.BiBiApplication;
import com.alrato.im.Constant;
import com.alrato.im.R;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.ResultR;
import com.alrato.im.utils.BodyRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

/**
 * 上传头像
 */
public class AddAvatarActivity extends BaseActivity {

    private static final int REQUEST_PICK = 1;

    private ImageView imgAvatar;
    private Uri imageUri;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_avatar);
        if (getIntent().getStringExtra("mo") != null) {
            ((TextView) findViewById(R.id.tv_title)).setText("修改头像");
        }
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("头像上传中...");
    }

    public void onPickClick(View view) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            imgAvatar.setImageURI(imageUri);
        }
    }

    public void onUploadClick(View view) {
        if (imageUri == null) {
            Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        byte[] bytes;
        try {
            bytes = BodyRequest.read(this, imageUri);
        } catch (IOException e) {
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        final AppUserR appUserR = BiBiApplication.getInstance().getAppUserR();
        loadingDialog.show();
        BiBiApplication.getInstance().getRequestQueue().add(new BodyRequest(
                String.format(Constant.ADD_AVATAR_URL, appUserR.getUserID()), bytes, "application/octet-stream",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        ResultR<String> resultR = new Gson().fromJson(response, new TypeToken<ResultR<String>>() {
                        }.getType());
                        if (resultR.getResultCode() == 1) {
                            appUserR.setAvatar(resultR.getResultInfo());
                            BiBiApplication.getInstance().setAppUserR(appUserR);
                            Toast.makeText(AddAvatarActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(AddAvatarActivity.this, resultR.getResultMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        Toast.makeText(AddAvatarActivity.this, "上传失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}

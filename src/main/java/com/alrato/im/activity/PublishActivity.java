/*
 * Common base for screens that pick images from the device and submit them. onAddPictureClick
 * opens a GET_CONTENT picker for images, and each returned URI goes to onPicturePicked, which
 * subclasses may override. publish turns every picked picture into Base64 text, adds the current
 * coordinates from the application, serialises the map as UTF-8 JSON and hands it to upload.
 * upload posts the body with a BodyRequest, shows progress, and on a resultCode of 1 calls
 * onUploaded with resultInfo. The default onUploaded finishes the activity.
 */
package com.alrato.im.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.domain.ResultR;
import com.alrato.im.utils.BodyRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发布动态、供需与上传头像的共同部分：从设备选图片，提交到服务器
 */
public abstract class PublishActivity extends BaseActivity {

    private static final int REQUEST_PICK = 1;

    /**
     * Filled by onPicturePicked in the order of picking; publish sends the pictures in that same
     * order.
     */
    protected List<Uri> pictureUris = new ArrayList<>();
    private ProgressDialog loadingDialog;

    public void onAddPictureClick(View view) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no URI, is ignored.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            onPicturePicked(data.getData());
        }
    }

    protected void onPicturePicked(Uri uri) {
        pictureUris.add(uri);
        ((TextView) findViewById(R.id.tv_pictures)).setText("已选择 " + pictureUris.size() + " 张图片");
    }

    /**
     * 读不出的图片提示后返回 null
     */
    protected byte[] read(Uri uri) {
        try {
            return BodyRequest.read(this, uri);
        } catch (IOException e) {
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * 图片以 Base64 放入 pictures，成功后关闭界面
     */
    protected void publish(String url, Map<String, Object> post) {
        List<String> pictures = new ArrayList<>();
        for (Uri uri : pictureUris) {
            byte[] bytes = read(uri);
            // One unreadable picture stops the whole publish after read's toast, and nothing is
            // sent.
            if (bytes == null) {
                return;
            }
            // NO_WRAP keeps each string free of line breaks, so it stays a single JSON string.
            pictures.add(Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
        // Sent as the decimal string of the last known fix, so 31.23 becomes "31.23"; before any
        // fix both are "0.0".
        post.put("latitude", String.valueOf(BiBiApplication.getInstance().latitude));
        post.put("longitude", String.valueOf(BiBiApplication.getInstance().longitude));
        post.put("pictures", pictures);
        upload(url, new Gson().toJson(post).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8",
                "正在发布...", "发布");
    }

    /**
     * 提交时显示进度，提示“action成功”或失败原因；成功的结果交给 onUploaded
     */
    protected void upload(String url, byte[] body, String contentType, String loading, final String action) {
        // One dialog is created lazily and reused, and each call replaces its message.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(loading);
        loadingDialog.show();
        BiBiApplication.getInstance().getRequestQueue().add(new BodyRequest(url, body, contentType,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        ResultR<Object> resultR = new Gson().fromJson(response, new TypeToken<ResultR<Object>>() {
                        }.getType());
                        // The success toast uses the caller's action word, so "发布" gives "发布成功".
                        if (resultR.getResultCode() == 1) {
                            Toast.makeText(PublishActivity.this, action + "成功", Toast.LENGTH_SHORT).show();
                            onUploaded(resultR.getResultInfo());
                        } else {
                            Toast.makeText(PublishActivity.this, resultR.getResultMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        Toast.makeText(PublishActivity.this, action + "失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Called only on a resultCode of 1; subclasses that override it, such as the avatar screen,
     * decide whether to finish.
     */
    protected void onUploaded(Object resultInfo) {
        finish();
    }
}

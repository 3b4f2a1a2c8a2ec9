package com.alrato.im.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrato.im.BiBiApplication;
import com.alrato.im.Constant;
import com.alrato.im.R;
import com.alrato.im.domain.ResultR;
import com.alrato.im.utils.BodyRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布动态
 */
public class AddDynamicActivity extends BaseActivity {

    private static final int REQUEST_PICK = 1;

    private EditText etContent;
    private TextView tvPictures;
    private List<Uri> pictureUris = new ArrayList<>();
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dynamic);
        etContent = (EditText) findViewById(R.id.et_content);
        tvPictures = (TextView) findViewById(R.id.tv_pictures);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("正在发布...");
    }

    public void onAddPictureClick(View view) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            pictureUris.add(data.getData());
            tvPictures.setText("已选择 " + pictureUris.size() + " 张图片");
        }
    }

    public void onPublishClick(View view) {
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入动态内容", Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> pictures = new ArrayList<>();
        try {
            for (Uri uri : pictureUris) {
                pictures.add(Base64.encodeToString(BodyRequest.read(this, uri), Base64.NO_WRAP));
            }
        } catch (IOException e) {
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> dynamic = new LinkedHashMap<>();
        dynamic.put("dynamicContent", content);
        dynamic.put("latitude", String.valueOf(BiBiApplication.getInstance().latitude));
        dynamic.put("longitude", String.valueOf(BiBiApplication.getInstance().longitude));
        dynamic.put("pictures", pictures);

        loadingDialog.show();
        BiBiApplication.getInstance().getRequestQueue().add(new BodyRequest(
                String.format(Constant.ADD_DYNAMIC_URL, BiBiApplication.getInstance().getAppUserR().getUserID()),
                new Gson().toJson(dynamic).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        ResultR<Object> resultR = new Gson().fromJson(response, new TypeToken<ResultR<Object>>() {
                        }.getType());
                        if (resultR.getResultCode() == 1) {
                            Toast.makeText(AddDynamicActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(AddDynamicActivity.this, resultR.getResultMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        Toast.makeText(AddDynamicActivity.this, "发布失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}

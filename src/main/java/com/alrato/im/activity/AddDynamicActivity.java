/*
 * Takes the trimmed post text, rejects empty text with a toast, and passes it under
 * "dynamicContent" to PublishActivity.publish, which adds any picked pictures and the location and
 * posts to the URL formatted with the current user's ID.
 */
package com.alrato.im.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alrato.im.BiBiApplication;
import com.alrato.im.Constant;
import com.alrato.im.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 发布动态
 */
public class AddDynamicActivity extends PublishActivity {

    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dynamic);
        etContent = (EditText) findViewById(R.id.et_content);
    }

    public void onPublishClick(View view) {
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入动态内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // A LinkedHashMap keeps insertion order, so the JSON fields come out in the order they are
        // put.
        Map<String, Object> dynamic = new LinkedHashMap<>();
        dynamic.put("dynamicContent", content);
        publish(String.format(Constant.ADD_DYNAMIC_URL, BiBiApplication.getInstance().getAppUserR().getUserID()), dynamic);
    }
}

/*
 * Puts the intent's "msg" extra in the layout's message view; when the extra is missing the text
 * is null, which a TextView shows as empty.
 */
package com.alrato.im.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alrato.im.R;

/**
 * 提示框，确定按钮关闭
 */
public class AlertDialog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_dialog);
        ((TextView) findViewById(R.id.tv_msg)).setText(getIntent().getStringExtra("msg"));
    }
}

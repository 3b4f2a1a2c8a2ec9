/*
 * Builds a supply or demand post from the intent's "type" extra (0 when missing) and three text
 * fields, then submits it through PublishActivity.publish, which adds the pictures and location.
 * Only the title is required; price and content may be empty strings.
 */
package com.alrato.im.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alrato.im.BiBiApplication;
import com.alrato.im.Constant;
import com.alrato.im.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 发布供给（type 0）或需求（type 1）
 */
public class AddSupplyDemandActivity extends PublishActivity {

    private int type;
    private EditText etTitle;
    private EditText etPrice;
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_supply_demand);
        // Any value other than 0 is shown as a demand and sent unchanged in sdType; for example,
        // type 2 gives the demand title and sdType "2".
        type = getIntent().getIntExtra("type", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(type == 0 ? "发布供给" : "发布需求");
        etTitle = (EditText) findViewById(R.id.et_title);
        etPrice = (EditText) findViewById(R.id.et_price);
        etContent = (EditText) findViewById(R.id.et_content);
    }

    public void onPublishClick(View view) {
        String title = etTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> supplyDemand = new LinkedHashMap<>();
        // The type is sent as a string, like the other fields in this map.
        supplyDemand.put("sdType", String.valueOf(type));
        supplyDemand.put("sdTitle", title);
        supplyDemand.put("sdPrice", etPrice.getText().toString().trim());
        supplyDemand.put("sdContent", etContent.getText().toString().trim());
        publish(String.format(Constant.ADD_SUPLY_DEMAND_URL, BiBiApplication.getInstance().getAppUserR().getUserID()), supplyDemand);
    }
}

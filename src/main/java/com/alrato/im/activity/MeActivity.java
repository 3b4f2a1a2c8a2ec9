/*
 * Lets the signed-in user edit their avatar, username, gender, age and signature. It starts from
 * the user held by the application object, sends changes to the server in a single request, and
 * writes them back to that object only after the server reports success. Avatar changes happen in
 * AddAvatarActivity; when it returns OK, the cached image is evicted and reloaded.
 */
package com.alrato.im.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.ResultR;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MeActivity extends BaseActivity implements BiBiApplication.OnDataResponse {

    private ImageView imgAvatar;
    private EditText etUsername;
    private RadioGroup radioGroup;
    private EditText etAge;
    private EditText etSign;
    /**
     * Holds the server's gender code, "1" or "0". It is overwritten from the stored user in
     * initView and then by the radio listener.
     */
    private String sexy = "1";
    private AppUserR appUserR;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_me);
        // The stored user must be non-null, because initView reads its fields directly.
        appUserR = BiBiApplication.getInstance().getAppUserR();
        initView();
    }

    private void initView() {

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("个人信息更新中...");
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);

        ImageLoader.getInstance().displayImage("http://203.0.113.17:10014/bibi" + appUserR.getAvatar(), imgAvatar);
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MeActivity.this, AddAvatarActivity.class).putExtra("mo", "mo"), 1111);
            }
        });
        etUsername = (EditText) findViewById(R.id.et_username);
        etAge = (EditText) findViewById(R.id.et_age);
        etSign = (EditText) findViewById(R.id.et_sign);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup_sexy);

        etUsername.setText(appUserR.getUsername());
        etAge.setText(appUserR.getAge());
        etSign.setText(appUserR.getSignatuer());

        sexy = appUserR.getSexy();
        // The listener is attached before the initial check below, so that programmatic check runs
        // it too.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                System.out.println(checkedId);
                System.out.println(checkedId == R.id.radioBtn_man);
                if (checkedId == R.id.radioBtn_man) {
                    sexy = "1";
                } else if (checkedId == R.id.radioBtn_woman) {
                    sexy = "0";
                }
            }
        });

        // Any value other than "1", including null, checks the second radio child. That also fires
        // the listener, which sets sexy to "0" if the child's id is radioBtn_woman.
        if (TextUtils.equals(sexy, "1")) {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        } else {
            ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any OK result triggers the reload.
        if (resultCode == Activity.RESULT_OK) {
            // The old avatar URL is evicted from both caches before the user is re-read, so
            // ImageLoader downloads the image again instead of showing the stale copy stored under
            // the same path.
            ImageLoader.getInstance().getDiskCache().remove("http://203.0.113.17:10014/bibi" + appUserR.getAvatar());
            ImageLoader.getInstance().getMemoryCache().remove("http://203.0.113.17:10014/bibi" + appUserR.getAvatar());
            appUserR = BiBiApplication.getInstance().getAppUserR();
            ImageLoader.getInstance().displayImage("http://203.0.113.17:10014/bibi" + appUserR.getAvatar(), imgAvatar);
        }
    }

    public void onSubmitCLick(View view) throws UnsupportedEncodingException {
        loadingDialog.show();
        // Username and signature are URL-encoded as UTF-8, while age is inserted as typed and sexy
        // as "1" or "0". UTF-8 is always supported, so the declared exception is not thrown in
        // practice.
        BiBiApplication.getInstance().getData(1, String.format("http://203.0.113.17:10014/bibi/rest/appUser/modifyUserInfo/%s?username=%s&sexy=%s&age=%s&sign=%s", appUserR.getUserID(),
                        URLEncoder.encode(etUsername.getText().toString(), "UTF-8"), sexy, etAge.getText(),
                        URLEncoder.encode(etSign.getText().toString(), "UTF-8"))
                , this);
    }

    @Override
    public void onSuccess(String response) {
        loadingDialog.dismiss();
        ResultR<Object> resultR = new Gson().fromJson(response, new TypeToken<ResultR<Object>>() {
        }.getType());
        // Local fields are copied into the user and stored back only on code 1, so a rejected
        // update leaves the stored profile untouched.
        if (resultR.getResultCode() == 1) {
            appUserR.setUsername(etUsername.getText().toString());
            appUserR.setAge(etAge.getText().toString());
            appUserR.setSexy(sexy);
            appUserR.setSignatuer(etSign.getText().toString());
            BiBiApplication.getInstance().setAppUserR(appUserR);
        }
        // The server's message is shown whether the update succeeded or not.
        Toast.makeText(this, resultR.getResultMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailed(VolleyError error) {
        // On a network failure the dialog is closed with no message, and the stored user stays
        // unchanged.
        loadingDialog.dismiss();
    }
}

/*
 * Signs the user in to the app server and then to the chat service. If a user is already stored,
 * it goes straight to MainActivity without showing the form. Otherwise the entered phone number
 * and password are URL-encoded into the query of a POST to the login URL. On a resultCode of 1 the
 * returned user is saved, a chat login with the same phone number and password starts without
 * being waited for, and MainActivity opens. A refusal from the server shows its message and keeps
 * the screen open.
 */
package com.alrato.im.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alrato.im.BiBiApplication;
import com.alrato.im.Constant;
import com.alrato.im.R;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.ResultR;
import com.alrato.im.utils.LogUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements BiBiApplication.OnDataResponse {

    private EditText etTelephone;
    private EditText etPassword;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips building the form, because startMain has already finished this
        // activity.
        if (BiBiApplication.getInstance().getAppUserR() != null) {
            startMain();
            return;
        }
        setContentView(R.layout.activity_login);
        etTelephone = (EditText) findViewById(R.id.et_telephone);
        etPassword = (EditText) findViewById(R.id.et_password);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("正在登录...");
    }

    public void onLoginClick(View view) throws UnsupportedEncodingException {
        String telephone = etTelephone.getText().toString().trim();
        // The password is not trimmed, so surrounding spaces count as part of it.
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(telephone) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        // Method 1 is Volley's POST. The credentials go in the query string, URL-encoded as UTF-8,
        // so a "+" in the password becomes "%2B".
        BiBiApplication.getInstance().getData(1, String.format(Constant.LOGIN_URL + "?telephone=%s&password=%s",
                URLEncoder.encode(telephone, "UTF-8"), URLEncoder.encode(password, "UTF-8")), this);
    }

    @Override
    public void onSuccess(String response) {
        loadingDialog.dismiss();
        ResultR<AppUserR> resultR = new Gson().fromJson(response, new TypeToken<ResultR<AppUserR>>() {
        }.getType());
        if (resultR.getResultCode() == 1) {
            AppUserR appUserR = resultR.getResultInfo();
            BiBiApplication.getInstance().setAppUserR(appUserR);
            // The chat account uses the phone number as its user name and reads the password from
            // the field again; the result is only logged and does not hold up startMain.
            EMChatManager.getInstance().login(appUserR.getTelephone(), etPassword.getText().toString(), new EMCallBack() {
                @Override
                public void onSuccess() {
                    LogUtils.d("聊天登录成功");
                }

                @Override
                public void onError(int code, String message) {
                    LogUtils.e("聊天登录失败: " + message);
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
            startMain();
        } else {
            Toast.makeText(this, resultR.getResultMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailed(VolleyError error) {
        loadingDialog.dismiss();
        Toast.makeText(this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
    }

    private void startMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

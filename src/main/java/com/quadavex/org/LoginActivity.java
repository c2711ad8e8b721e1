/*
 * Signs the user in. The login button checks that both fields are filled, then login posts them to
 * the login address while a progress dialog is up. On a successful reply, the user's id and name
 * are written to two private preference files named "userId" and "userName", and the screen
 * finishes. Otherwise a toast shows the server's message or a generic failure.
 */
package com.quadavex.org;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.quadavex.application.BaseActivity;
import com.quadavex.entity.PublicEntity;
import com.quadavex.utils.Address;
import com.quadavex.utils.ConstantUtils;
import com.quadavex.utils.HttpUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 登录: 用户名、密码交给后台的登录接口, 成功后把 userId、userName 存入同名的偏好文件(各页面从那里读取)并关闭
 */
public class LoginActivity extends BaseActivity {

    private ImageView back;
    private EditText userName, password;
    private Button loginButton;
    /**
     * One client per screen, created in initView and reused for every login attempt.
     */
    private AsyncHttpClient httpClient;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        back = (ImageView) findViewById(R.id.login_back);
        userName = (EditText) findViewById(R.id.login_name);
        password = (EditText) findViewById(R.id.login_password);
        loginButton = (Button) findViewById(R.id.login_button);
        httpClient = new AsyncHttpClient();
        progressDialog = new ProgressDialog(this);
    }

    @Override
    public void addOnClick() {
        back.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.login_button:
                // The name is trimmed, but the password is sent exactly as typed, so leading or
                // trailing spaces in it are kept.
                String name = userName.getText().toString().trim();
                String pass = password.getText().toString();
                // Blank input never reaches the server. A name made only of spaces counts as empty
                // after trimming.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
                    ConstantUtils.showMsg(this, "请输入用户名和密码");
                } else {
                    login(name, pass);
                }
                break;
            default:
                break;
        }
    }

    private void login(String name, String pass) {
        RequestParams params = new RequestParams();
        params.put("userName", name);
        params.put("password", pass);
        HttpUtils.showProgressDialog(progressDialog);
        httpClient.post(Address.LOGIN, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Dismissed before any branch, so every outcome, including an empty body, closes
                // the dialog.
                HttpUtils.exitProgressDialog(progressDialog);
                if (TextUtils.isEmpty(responseString)) {
                    ConstantUtils.showMsg(LoginActivity.this, "登录失败");
                    return;
                }
                PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
                // The success flag alone is not enough: the reply must also carry an entity, or
                // the server's message is shown instead.
                if (publicEntity.isSuccess() && publicEntity.getEntity() != null) {
                    // Each value lives in its own preference file under a key of the same name, so
                    // anything reading it must open the file named after that key.
                    getSharedPreferences("userId", Context.MODE_PRIVATE).edit()
                            .putInt("userId", publicEntity.getEntity().getUserId()).commit();
                    getSharedPreferences("userName", Context.MODE_PRIVATE).edit()
                            .putString("userName", publicEntity.getEntity().getUserName()).commit();
                    // Reached only after both commits have returned, because commit writes
                    // synchronously.
                    finish();
                } else {
                    ConstantUtils.showMsg(LoginActivity.this, publicEntity.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtils.exitProgressDialog(progressDialog);
                ConstantUtils.showMsg(LoginActivity.this, "登录失败");
            }
        });
    }
}

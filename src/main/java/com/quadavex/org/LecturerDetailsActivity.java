/*
 * Loads and shows one lecturer's details. onCreate reads the "teacherId" extra, and initView binds
 * the views and posts that id to the teacher-details address. The response callback then fills the
 * name, the avatar and the HTML introduction, or shows the server's message. A progress dialog is
 * shown before the request and closed on both success and failure, and the back bar closes the
 * screen.
 */
package com.quadavex.org;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quadavex.application.BaseActivity;
import com.quadavex.entity.EntityLive;
import com.quadavex.entity.LiveEntity;
import com.quadavex.utils.Address;
import com.quadavex.utils.ConstantUtils;
import com.quadavex.utils.HttpUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

/**
 * 讲师详情: 姓名、头像和介绍
 */
public class LecturerDetailsActivity extends BaseActivity {

    private LinearLayout back_layout;
    private TextView title_text;
    private ImageView lecturer_image;
    private TextView lecturer_name;
    private WebView lecturer_context;
    private ProgressDialog progressDialog;
    private int teacherId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lecturer_details);
        // Defaults to 0 when the caller passed no "teacherId", and the request is still sent with
        // that value.
        teacherId = getIntent().getIntExtra("teacherId", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        progressDialog = new ProgressDialog(this);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("讲师详情");
        lecturer_image = (ImageView) findViewById(R.id.lecturer_image);
        lecturer_name = (TextView) findViewById(R.id.lecturer_name);
        lecturer_context = (WebView) findViewById(R.id.lecturer_context);
        // The request starts only after every view has been bound, so the callback always finds
        // its views ready.
        getTeacherDetails(teacherId);
    }

    @Override
    public void addOnClick() {
        back_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.back_layout) {
            finish();
        }
    }

    /**
     * 获取讲师详情
     */
    private void getTeacherDetails(int teacherId) {
        RequestParams params = new RequestParams();
        params.put("teacherId", teacherId);
        HttpUtils.showProgressDialog(progressDialog);
        new AsyncHttpClient().post(Address.TEACHER_DETAILS, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Closed first, so the dialog also goes away when the body is empty or cannot be
                // parsed.
                HttpUtils.exitProgressDialog(progressDialog);
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    LiveEntity liveEntity = JSON.parseObject(responseString, LiveEntity.class);
                    // The body is parsed as a LiveEntity. Only when its success flag is set does
                    // its entity hold the teacher; otherwise its message is shown as a toast.
                    if (liveEntity.isSuccess()) {
                        EntityLive teacher = liveEntity.getEntity();
                        lecturer_name.setText(teacher.getName());
                        ImageLoader.getInstance().displayImage(Address.IMAGE_NET + teacher.getLogo(), lecturer_image, HttpUtils.getDisPlay());
                        // The introduction is HTML text rather than a URL, so it is loaded as data
                        // with no base URL.
                        lecturer_context.loadDataWithBaseURL(null, teacher.getContext(), "text/html", "utf-8", null);
                    } else {
                        ConstantUtils.showMsg(LecturerDetailsActivity.this, liveEntity.getMessage());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // No message is shown on failure, and the screen keeps its empty views.
                HttpUtils.exitProgressDialog(progressDialog);
            }
        });
    }
}

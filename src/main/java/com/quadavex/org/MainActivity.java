package com.quadavex.org;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavex.application.BaseActivity;

/**
 * 首页: 我的下载、96K下载两个标签, 以及我的直播入口
 */
public class MainActivity extends BaseActivity {

    private static MainActivity intence;

    private TextView edit_text;

    public static MainActivity getIntence() {
        return intence;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        intence = this;
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        edit_text = (TextView) findViewById(R.id.edit_text);
    }

    @Override
    public void addOnClick() {
        edit_text.setOnClickListener(this);
    }

    /**
     * 有下载记录时才显示"编辑"
     */
    public void setLoadSize(boolean hasDownloads) {
        edit_text.setVisibility(hasDownloads ? View.VISIBLE : View.GONE);
    }
}

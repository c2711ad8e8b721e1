/*
 * Shows the user's own live courses under three tabs, live now, preview and to review, which share
 * one fragment container. initView adds all three fragments to the container and then shows only
 * the live-now one, so the hidden ones stay added rather than being replaced. Each tab click first
 * resets every tab to grey text with its marker image hidden, then highlights the chosen tab and
 * shows its fragment while hiding the other two.
 */
package com.quadavex.live;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavex.application.BaseActivity;
import com.quadavex.live.fragment.IsliveFragment;
import com.quadavex.live.fragment.LivePreviewFragment;
import com.quadavex.live.fragment.MyToReviewFragment;
import com.quadavex.org.R;

/**
 * 我的直播
 */
public class MyLiveActivity extends BaseActivity {

    private LinearLayout back_layout;
    private TextView title_text;
    private LinearLayout is_live_layout;    //直播中
    private LinearLayout live_preview_layout;   //直播预览
    private LinearLayout to_review_layout;  //待复习
    private ImageView is_live_image;    //直播中图片
    private ImageView live_preview_image;   //直播预览图片
    private ImageView to_review_image;  // 待复习图片
    private TextView is_live_text;  //直播中文字
    private TextView live_preview_text; //直播预览文字
    private TextView to_review_text;  //待复习文字

    private IsliveFragment myIsLiveFragment;
    private LivePreviewFragment myLivePreviewFragment;
    private MyToReviewFragment myToReviewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, since initView looks up every view in it.
        setContentView(R.layout.activity_my_live);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.my_live);

        is_live_layout = (LinearLayout) findViewById(R.id.is_live_layout);
        live_preview_layout = (LinearLayout) findViewById(R.id.live_preview_layout);
        to_review_layout = (LinearLayout) findViewById(R.id.to_review_layout);
        is_live_text = (TextView) findViewById(R.id.is_live_text);
        live_preview_text = (TextView) findViewById(R.id.live_preview_text);
        to_review_text = (TextView) findViewById(R.id.to_review_text);
        is_live_image = (ImageView) findViewById(R.id.is_live_image);
        live_preview_image = (ImageView) findViewById(R.id.live_preview_image);
        to_review_image = (ImageView) findViewById(R.id.to_review_image);
        myIsLiveFragment = new IsliveFragment();
        myLivePreviewFragment = new LivePreviewFragment();
        myToReviewFragment = new MyToReviewFragment();
        // Each fragment is added with its own commit; all three sit in my_live_fragmentLayout at
        // once, and show and hide alone decide which one is visible.
        getSupportFragmentManager().beginTransaction().add(R.id.my_live_fragmentLayout, myIsLiveFragment).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.my_live_fragmentLayout, myLivePreviewFragment).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.my_live_fragmentLayout, myToReviewFragment).commit();
        // Committed after the three adds, so the live-now tab starts visible and the other two
        // start hidden.
        getSupportFragmentManager().beginTransaction().show(myIsLiveFragment).hide(myLivePreviewFragment).hide(myToReviewFragment).commit();

    }

    @Override
    public void addOnClick() {
        back_layout.setOnClickListener(this);
        is_live_layout.setOnClickListener(this);
        live_preview_layout.setOnClickListener(this);
        to_review_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_layout://左上角返回
                finish();
                break;
            case R.id.is_live_layout:   //直播中
                // setDownLoadLayout runs first because it greys all three tabs, leaving the
                // highlight set after it as the only one.
                setDownLoadLayout();
                is_live_text.setTextColor(getResources().getColor(R.color.color_33));
                is_live_image.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().show(myIsLiveFragment).hide(myLivePreviewFragment).hide(myToReviewFragment).commit();
                break;
            case R.id.live_preview_layout:  //直播预览
                setDownLoadLayout();
                live_preview_text.setTextColor(getResources().getColor(R.color.color_33));
                live_preview_image.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().show(myLivePreviewFragment).hide(myIsLiveFragment).hide(myToReviewFragment).commit();
                break;
            case R.id.to_review_layout: //待复习
                setDownLoadLayout();
                to_review_text.setTextColor(getResources().getColor(R.color.color_33));
                to_review_image.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().show(myToReviewFragment).hide(myLivePreviewFragment).hide(myIsLiveFragment).commit();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化所有展示的view
     */
    public void setDownLoadLayout() {
        // Resets every tab to the unselected look, color_99 text and no marker image; callers then
        // mark one tab as chosen.
        is_live_text.setTextColor(getResources().getColor(R.color.color_99));
        live_preview_text.setTextColor(getResources().getColor(R.color.color_99));
        to_review_text.setTextColor(getResources().getColor(R.color.color_99));
        is_live_image.setVisibility(View.GONE);
        live_preview_image.setVisibility(View.GONE);
        to_review_image.setVisibility(View.GONE);
    }

}

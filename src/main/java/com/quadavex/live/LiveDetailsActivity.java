/*
 * Shows the details page for one live course and hands off to a live player. On create it reads
 * courseId and lookBack from the launching Intent and the stored user, registers a local receiver
 * for the "livePlay" action, and posts courseId and userId to the live-info endpoint. A successful
 * reply builds the three tab fragments, hands each the same Bundle, fills the ViewPager and sets
 * the header time text. Tab rows and page swipes both drive one of three highlight methods, so
 * text colour and underline follow the visible page. A 4:3 video area is switched between portrait
 * and landscape by the media controller's callbacks, which record the playback position for the
 * next prepare.
 */
package com.quadavex.live;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quadavex.application.BaseActivity;
import com.quadavex.baoli.live.activity.PolyvLivePlayerActivity;
import com.quadavex.entity.EntityLive;
import com.quadavex.entity.LiveEntity;
import com.quadavex.live.fragment.LiveDirectoryFragment;
import com.quadavex.live.fragment.LiveDiscussionFragment;
import com.quadavex.live.fragment.LiveIntroductionFragment;
import com.quadavex.org.R;
import com.quadavex.utils.Address;
import com.quadavex.utils.ConstantUtils;
import com.quadavex.utils.HttpUtils;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 直播详情
 */
public class LiveDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Log tag used only by the seek message in the prepared listener.
     */
    private static final String TAG = "IjkVideoActicity";
    private ViewPager live_viewPager;
    private LinearLayout today_live_layout; // 介绍
    private LinearLayout free_live_layout;  // 目录
    private LinearLayout before_live_layout;  // 讨论
    private LinearLayout back; //返回上一级
    private TextView today_live_tv;
    private TextView free_live_tv;
    private TextView before_live_tv;
    private View today_live_line;
    private View free_live_line;
    private View before_live_line;
    private FragmentAdapter adapter;
    private List<Fragment> fragments;
    private LiveIntroductionFragment liveIntroductionFragment;  //直播介绍
    private LiveDirectoryFragment liveDirectoryFragment;    //直播目录
    private LiveDiscussionFragment liveDiscussionFragment;  //直播讨论
    private LinearLayout one_layout;  //只有一次直播的样式
    private TextView data_text;   //课程的直播日期
    private TextView time_text;   //课程的直播时间
    private LinearLayout two_layout;  //有多次直播的样式
    private TextView live_time;   //课程的直播时间 多个
    private ImageView live_bg;
    private ImageLoader imageLoader;
    private ProgressDialog progressDialog;
    private AsyncHttpClient httpClient;
    private LiveEntity publicEntity;    //基本信息实体
    private int courseId; //课程ID
    private Intent intent;
    private int lookBack;
    private int userId;
    private String userName;//用户名，用作聊天室昵称
    /**
     * Registered in onCreate and unregistered in onDestroy through LocalBroadcastManager, so it
     * only sees in-process broadcasts carrying the "livePlay" action.
     */
    private Broadcast broadCast;  //广播类


    /**
     * 播放器
     */
    IjkVideoView videoview = null;
    LiveMediaController mediaController = null;
    ProgressBar progressBar;
    RelativeLayout rl;
    private LinearLayout live_out_layout; //遮罩层
    private boolean isLandscape = false;    //是否是横屏
    /**
     * Set from the player on each orientation change; a value above zero makes the next onPrepared
     * call seek back to it.
     */
    private int stopPosition = 0;   //暂停位置
    //屏幕宽高
    int w;
    int h;
    float ratio;
    /**
     * w and h are the display size in pixels, read once in initView; adjusted_h is the portrait
     * video height, w divided by the 4:3 ratio and rounded up.
     */
    int adjusted_h;

    /**
     * 广播类
     */
    class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // 登录后回到本页也按当前用户进入直播
            userId = getSharedPreferences("userId", 0).getInt("userId", 0);
            userName = getSharedPreferences("userName", 0).getString("userName", "Android User");
            // The player Intent is rebuilt on every broadcast from the broadcast's "channelId"
            // extra; a missing or empty channel only shows a toast and opens nothing.
            String channelId = intent.getStringExtra("channelId");
            if (!TextUtils.isEmpty(channelId)) {
                Intent intentlive = new Intent(context, PolyvLivePlayerActivity.class);
                intentlive.putExtra("userId", "YOUR_POLYV_USER_ID");//保利威直播userId
                intentlive.putExtra("channelId", channelId);//直播间ID
                // The local user id is sent as text, so when no id is stored the default 0 goes to
                // the chat as "0".
                intentlive.putExtra("chatUserId", String.valueOf(userId));//聊天室ID
                intentlive.putExtra("nickName", userName);//聊天室中显示的昵称
                intentlive.putExtra("isLandscape", false);//视频横屏
                intentlive.putExtra("isToOtherLivePlayer", false);
                startActivity(intentlive);
            } else {
                Toast.makeText(LiveDetailsActivity.this, "无直播地址", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the Intent values are set before super.onCreate; initView looks up views
        // in this layout and sends courseId and userId, so both must already be in place when it
        // runs.
        setContentView(R.layout.activity_live_details);
        getMessageIntent();
        broadCast = new Broadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("livePlay");//只有持有相同的action的接受者才能接收此广播
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCast, filter);
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取上一个页面的值
     */
    private void getMessageIntent() {
        Intent intent = getIntent();  //获取上一个页面传来的Intent
        // Both values fall back to defaults, 0 and "Android User", when nothing has been stored
        // under these keys.
        userId = getSharedPreferences("userId", 0).getInt(
                "userId", 0);
        userName = getSharedPreferences("userName",
                0).getString("userName", "Android User");

        // A missing courseId extra becomes 0 and is still sent to the server; lookBack defaults to
        // 0 and is only passed on to the fragments.
        courseId = intent.getIntExtra("courseId", 0);
        lookBack = intent.getIntExtra("lookBack", 0);
    }

    @Override
    public void initView() {
        intent = new Intent();
        imageLoader = ImageLoader.getInstance();
        progressDialog = new ProgressDialog(this);
        httpClient = new AsyncHttpClient();
        live_viewPager = (ViewPager) findViewById(R.id.live_viewPager);
        today_live_layout = (LinearLayout) findViewById(R.id.today_live_layout);
        free_live_layout = (LinearLayout) findViewById(R.id.free_live_layout);
        before_live_layout = (LinearLayout) findViewById(R.id.before_live_layout);
        today_live_tv = (TextView) findViewById(R.id.today_live_tv);
        free_live_tv = (TextView) findViewById(R.id.free_live_tv);
        before_live_tv = (TextView) findViewById(R.id.before_live_tv);
        today_live_line = findViewById(R.id.today_live_line);
        free_live_line = findViewById(R.id.free_live_line);
        before_live_line = findViewById(R.id.before_live_line);
        back = (LinearLayout) findViewById(R.id.back);
        live_bg = (ImageView) findViewById(R.id.live_bg);
        one_layout = (LinearLayout) findViewById(R.id.one_layout);
        two_layout = (LinearLayout) findViewById(R.id.two_layout);
        live_out_layout = (LinearLayout) findViewById(R.id.live_out_layout);
        live_time = (TextView) findViewById(R.id.live_time);
        data_text = (TextView) findViewById(R.id.data_text);
        time_text = (TextView) findViewById(R.id.time_text);
        // The request is asynchronous, so the tabs and header stay empty until onSuccess fills
        // them; the player setup below does not wait for it.
        getLiveInfo(courseId, userId);//获取直播的基本信息


        /**
         * 初始化播放器
         */
        Point point = new Point();
        WindowManager wm = getWindowManager();
        // The display size is read once here and reused unchanged by changeToLandscape and
        // changeToPortrait.
        wm.getDefaultDisplay().getSize(point);
        w = point.x;
        h = point.y;
        ratio = 4f / 3f;
        // Example: a 720-pixel-wide display gives 720 / 1.3333334 ≈ 539.99997, rounded up to 540,
        // so the video box is 720 by 540.
        adjusted_h = (int) Math.ceil(w / ratio);
        rl = (RelativeLayout) findViewById(R.id.rl);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(w, adjusted_h));
        videoview = (IjkVideoView) findViewById(R.id.videoview);
        progressBar = (ProgressBar) findViewById(R.id.loadingprogress);
        progressBar.setVisibility(View.GONE);
        // The bar starts hidden and is handed to the video view as its buffering indicator.
        videoview.setMediaBufferingIndicator(progressBar);
        videoview.setVideoLayout(0);

        mediaController = new LiveMediaController(LiveDetailsActivity.this, false);
        mediaController.setIjkVideoView(videoview);
        mediaController.setAnchorView(videoview);
        videoview.setMediaController(mediaController);
        videoview.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                videoview.setVideoLayout(0);
                // Restores the position saved by the last orientation change; at the initial value
                // 0 no seek is made.
                if (stopPosition > 0) {
                    Log.d(TAG, "seek to stopPosition:" + stopPosition);
                    videoview.seekTo(stopPosition);
                }
            }
        });
        videoview.setOnVideoStatusListener(new IjkVideoView.OnVideoStatusListener() {
            @Override
            public void onStatus(int status) {

            }
        });
        // error listener
        videoview.setOnVideoPlayErrorLisener(new IjkVideoView.OnVideoPlayErrorLisener() {
            @Override
            public boolean onVideoPlayError(IjkVideoView.ErrorReason errorReason) {
                return false;
            }

        });
        videoview.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        // land port control listener
        mediaController.setOnBoardChangeListener(new LiveMediaController.OnBoardChangeListener() {
            // The portrait callback switches to landscape and hides the mask layer, while the
            // landscape callback switches to portrait and shows it, so the mask's visibility
            // follows the orientation being requested.
            @Override
            public void onPortrait() {
                changeToLandscape();
                live_out_layout.setVisibility(View.GONE);
            }

            @Override
            public void onLandscape() {
                changeToPortrait();
                live_out_layout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * 获取直播的基本信息
     *
     * @param courseId
     * @param userId
     */
    private void getLiveInfo(int courseId, int userId) {
        // courseId and userId are sent as form fields in a POST to Address.LIVE_INFO.
        RequestParams params = new RequestParams();
        params.put("courseId", courseId);
        params.put("userId", userId);
        Log.i("lala", Address.LIVE_INFO + "?" + params.toString() + "直播详情");
        httpClient.post(Address.LIVE_INFO, params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        // The dialog shown in onStart is closed on every success reply, including
                        // an empty one, and also in onFailure.
                        HttpUtils.exitProgressDialog(progressDialog);
                        if (TextUtils.isEmpty(responseString)) {
                            return;
                        }
                        try {
                            // Any exception thrown below, from parsing through the time splitting,
                            // is caught and ignored, leaving whatever UI state was already set at
                            // that point.
                            publicEntity = JSON.parseObject(responseString,
                                    LiveEntity.class);//基本信息
                            String msg = publicEntity.getMessage();
                            // Only a successful reply builds the pages; otherwise the server's
                            // message is shown and the pager keeps no adapter.
                            if (publicEntity.isSuccess()) {
                                initFragments();    //初始化片段
                                imageLoader.displayImage(Address.IMAGE_NET + publicEntity.getEntity().getLogo(), live_bg, HttpUtils.getDisPlay());
                                // One Bundle instance becomes the arguments of all three
                                // fragments, carrying the whole LiveEntity and lookBack; the
                                // arguments are set before the adapter is attached, because a
                                // fragment's arguments cannot be set once it has been added.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("publicEntity", publicEntity);
                                bundle.putInt("lookBack", lookBack);
                                liveIntroductionFragment.setArguments(bundle);  //直播介绍
                                liveDirectoryFragment.setArguments(bundle); //直播目录
                                liveDiscussionFragment.setArguments(bundle); //直播讨论
                                adapter = new FragmentAdapter(getSupportFragmentManager());
                                // With three fragments the limit is 3, which keeps every page
                                // alive instead of destroying pages that scroll off screen.
                                live_viewPager.setOffscreenPageLimit(fragments.size());
                                live_viewPager.setAdapter(adapter);
                                List<EntityLive> livingList = publicEntity.getEntity().getLivingList(); //直播列表
                                // A non-empty living list selects the multi-session layout and
                                // shows only the first session's clock range; otherwise the
                                // single-session layout shows the course start date and time.
                                if (livingList != null && livingList.size() > 0) {
                                    two_layout.setVisibility(View.VISIBLE);
                                    one_layout.setVisibility(View.GONE);
                                    String towLiveEndTime = livingList.get(0).getTowLiveEndTime();  //直播结束时间
                                    String towLiveBeginTime = livingList.get(0).getTowLiveBeginTime();  //直播开始时间
                                    // Expects "date time" strings separated by one space, with
                                    // colon-separated clock parts; for example begin "...
                                    // 19:30:00" and end "... 21:00:00" give "19:30-21:00".
                                    String[] endParts = towLiveEndTime.split(" ");
                                    String[] beginParts = towLiveBeginTime.split(" ");
                                    String endClock = endParts[1];
                                    String beginClock = beginParts[1];
                                    String[] endHourMinute = endClock.split(":");
                                    String[] beginHourMinute = beginClock.split(":");
                                    live_time.setText(beginHourMinute[0] + ":" + beginHourMinute[1] + "-" + endHourMinute[0] + ":" + endHourMinute[1]);
                                } else {
                                    two_layout.setVisibility(View.GONE);
                                    one_layout.setVisibility(View.VISIBLE);
                                    // The date part is split on "-", and its second and third
                                    // fields, month and day, are shown followed by 月 and 日; the
                                    // whole text after the space goes to time_text.
                                    String courseBeginTime = publicEntity.getEntity().getCourseBeginTime();
                                    String[] beginParts = courseBeginTime.split(" ");
                                    String[] dateParts = beginParts[0].split("-");//直播的日期
                                    String dateText = dateParts[1] + "月" + dateParts[2] + "日";//直播的日期
                                    data_text.setText(dateText);
                                    String clockText = beginParts[1];//直播的时间
                                    time_text.setText(clockText);
                                }
                            } else {
                                ConstantUtils.showMsg(LiveDetailsActivity.this, msg);
                            }
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        HttpUtils.showProgressDialog(progressDialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        HttpUtils.exitProgressDialog(progressDialog);
                    }

                });
    }

    /**
     * 初始化片段
     */
    private void initFragments() {
        // Fresh fragments are made on each successful reply, and their order fixes page indexes 0,
        // 1 and 2 used by onClick and onPageSelected.
        fragments = new ArrayList<Fragment>();
        liveIntroductionFragment = new LiveIntroductionFragment();
        fragments.add(liveIntroductionFragment);    //直播详情
        liveDirectoryFragment = new LiveDirectoryFragment();
        fragments.add(liveDirectoryFragment);   //直播目录
        liveDiscussionFragment = new LiveDiscussionFragment();
        fragments.add(liveDiscussionFragment);  //直播讨论
    }

    @Override
    public void addOnClick() {
        today_live_layout.setOnClickListener(this);
        free_live_layout.setOnClickListener(this);
        before_live_layout.setOnClickListener(this);
        back.setOnClickListener(this);
        // Swipes report through onPageSelected, so the highlight also follows page changes made
        // without a tab click.
        live_viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each tab sets its highlight first and then moves the pager; the page change may call
            // onPageSelected, which applies the same highlight again.
            case R.id.today_live_layout://介绍
                selectIntroductionTab();
                live_viewPager.setCurrentItem(0);
                break;
            case R.id.free_live_layout://目录
                selectDirectoryTab();
                live_viewPager.setCurrentItem(1);
                break;
            case R.id.before_live_layout://讨论
                selectDiscussionTab();
                live_viewPager.setCurrentItem(2);
                break;
            case R.id.back:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions match the order in initFragments; any other position leaves the highlight
        // unchanged.
        switch (position) {
            case 0:
                selectIntroductionTab();
                break;
            case 1:
                selectDirectoryTab();
                break;
            case 2:
                selectDiscussionTab();
                break;

            default:
                break;
        }
    }

    /**
     * 介绍
     */
    private void selectIntroductionTab() {
        // The three select methods differ only in which tab gets color_33 text and the main-colour
        // underline; the other two get color_99 text and a white line.
        today_live_tv.setTextColor(getResources().getColor(R.color.color_33));
        free_live_tv.setTextColor(getResources().getColor(R.color.color_99));
        before_live_tv.setTextColor(getResources().getColor(R.color.color_99));
        today_live_line.setBackgroundResource(R.color.main);
        free_live_line.setBackgroundResource(R.color.white);
        before_live_line.setBackgroundResource(R.color.white);

    }

    /**
     * 目录
     */
    private void selectDirectoryTab() {
        today_live_tv.setTextColor(getResources().getColor(R.color.color_99));
        free_live_tv.setTextColor(getResources().getColor(R.color.color_33));
        before_live_tv.setTextColor(getResources().getColor(R.color.color_99));
        today_live_line.setBackgroundResource(R.color.white);
        free_live_line.setBackgroundResource(R.color.main);
        before_live_line.setBackgroundResource(R.color.white);
    }

    /**
     * 讨论
     */
    private void selectDiscussionTab() {
        today_live_tv.setTextColor(getResources().getColor(R.color.color_99));
        free_live_tv.setTextColor(getResources().getColor(R.color.color_99));
        before_live_tv.setTextColor(getResources().getColor(R.color.color_33));
        today_live_line.setBackgroundResource(R.color.white);
        free_live_line.setBackgroundResource(R.color.white);
        before_live_line.setBackgroundResource(R.color.main);
    }

    /**
     * Serves pages straight from the fragments list, so it must only be built after initFragments,
     * as onSuccess does.
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * 横屏
     */
    public void changeToLandscape() {
        // Swaps width and height so the box fills the rotated display: from w 720 and h 1280 it
        // becomes 1280 wide and 720 high.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                h, w);
        rl.setLayoutParams(p);
        // Saved before the orientation request so the prepared listener can seek back to it if
        // playback is prepared again.
        stopPosition = videoview.getCurrentPosition();
        this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isLandscape = !isLandscape;
    }

    /**
     * 竖屏
     */
    public void changeToPortrait() {
        // Restores the portrait box from initView, w wide and adjusted_h high.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                w, adjusted_h);
        rl.setLayoutParams(p);
        stopPosition = videoview.getCurrentPosition();
        this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isLandscape = !isLandscape;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies video layout 0 for the new size and hides the controller overlay.
        videoview.setVideoLayout(0);
        mediaController.hide();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Delete key events are passed on unchanged; every key event ends in the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() != KeyEvent.ACTION_UP) {

            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The player is released after the default back handling, only when one exists.
        if (videoview.getMediaPlayer() != null) {
            videoview.getMediaPlayer().release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the "livePlay" receiver once the page is destroyed, matching the registration in
        // onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCast);
    }
}

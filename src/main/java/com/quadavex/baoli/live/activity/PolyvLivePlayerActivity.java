/*
 * Plays a live channel. It loads the channel JSON, asks the SDK on a worker thread whether the
 * channel is live, has a recording and uses PPT, and then, on the main thread, starts either the
 * live stream or the recording. With PPT, the slide view fills the main area and the video sits in
 * the small window; without it, the video layout takes the PPT area's height. The flags
 * isPPTStarted, isResumed and isDestroyed tie these asynchronous callbacks to the lifecycle: the
 * slide view is touched only once it exists, it starts drawing only while the page is in front,
 * and nothing is started after the page is destroyed.
 */
package com.quadavex.baoli.live.activity;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.live.chat.PolyvChatManager;
import com.easefun.polyvsdk.live.chat.PolyvLiveCloseCamListener;
import com.easefun.polyvsdk.live.chat.PolyvLivePPTLoadErrorListener;
import com.easefun.polyvsdk.live.chat.PolyvLiveSurfaceView;
import com.easefun.polyvsdk.live.chat.playback.api.PolyvLive_Status;
import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLiveChannelJsonEntity;
import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLivePlaybackEntity;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLive_StatusListener;
import com.easefun.polyvsdk.live.video.PolyvLiveVideoView;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quadavex.application.BaseActivity;
import com.quadavex.org.R;
import com.quadavex.utils.ConstantUtils;
import com.quadavex.utils.HttpUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 直播播放页: 读取频道信息和直播状态, 直播时播放直播视频(PPT频道同时显示PPT), 不在直播而有回放时播放回放和PPT
 */
public class PolyvLivePlayerActivity extends BaseActivity {

    private static final String TAG = "PolyvLivePlayerActivity";
    /** 频道信息 */
    private static final String CHANNEL_URL = "http://api.polyv.net/live/v2/channels/%s/json";
    /** 直播流地址, %s 为流名称 */
    private static final String LIVE_URL = "http://api.polyv.net/polyv/%s.m3u8";

    private String userId;      //直播账号
    private String channelId;   //直播间ID
    private String chatUserId;  //聊天室用户ID
    private boolean isLandscape;
    private FrameLayout polyv_ppt_layout;
    private FrameLayout polyv_video_layout;
    private FrameLayout polyv_playback_layout;
    private PolyvLiveSurfaceView polyv_ppt_view;
    private PolyvLiveVideoView polyv_live_video_view;
    private PolyvVideoView polyv_playback_video_view;
    private TextView polyv_message;
    private ProgressDialog progressDialog;
    private AsyncHttpClient httpClient;
    private PolyvChatManager chatManager;
    private PolyvLivePlaybackEntity playbackEntity;  //频道和播放类型
    private boolean isPPTStarted;   //PPT已开始
    /**
     * Mirrors the resumed state, so the slide view is resumed at the end of layout only if the
     * page is in front at that moment.
     */
    private boolean isResumed;
    /**
     * Set first in onDestroy. The status callback and the layout listener check it, so they do not
     * start work on a destroyed page.
     */
    private boolean isDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_polyv_live_player);
        userId = getIntent().getStringExtra("userId");
        channelId = getIntent().getStringExtra("channelId");
        chatUserId = getIntent().getStringExtra("chatUserId");
        isLandscape = getIntent().getBooleanExtra("isLandscape", false);
        // Landscape is requested before super.onCreate when the caller asks for it; otherwise the
        // orientation is left alone.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        polyv_ppt_layout = (FrameLayout) findViewById(R.id.polyv_ppt_layout);
        polyv_video_layout = (FrameLayout) findViewById(R.id.polyv_video_layout);
        polyv_playback_layout = (FrameLayout) findViewById(R.id.polyv_playback_layout);
        // Both video views come from the layout. Only the one chosen in play gets a path, but the
        // lifecycle methods pause and stop both.
        polyv_live_video_view = (PolyvLiveVideoView) findViewById(R.id.polyv_live_video_view);
        polyv_playback_video_view = (PolyvVideoView) findViewById(R.id.polyv_playback_video_view);
        polyv_message = (TextView) findViewById(R.id.polyv_message);
        progressDialog = new ProgressDialog(this);
        httpClient = new AsyncHttpClient();
        getChannel();
    }

    @Override
    public void addOnClick() {
    }

    /**
     * 获取频道信息, 再获取直播状态
     */
    private void getChannel() {
        HttpUtils.showProgressDialog(progressDialog);
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // The channel id fills the path placeholder, and userId goes as a query parameter.
        httpClient.get(String.format(CHANNEL_URL, channelId), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // 出错的回答带有 code (如 400 channel not found), 频道信息本身没有
                    if (new JSONObject(responseString).optInt("code", 200) != 200) {
                        showMessage(getString(R.string.polyv_channel_fail));
                    } else {
                        // A parse failure here or while building the entity falls into the catch
                        // below and shows the same channel failure message.
                        getLiveStatus(PolyvLiveChannelJsonEntity.jsonToObject(responseString));
                    }
                } catch (Exception e) {
                    showMessage(getString(R.string.polyv_channel_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showMessage(getString(R.string.polyv_channel_fail));
            }
        });
    }

    /**
     * 直播状态在子线程获取, 结果回到主线程播放
     */
    private void getLiveStatus(final PolyvLiveChannelJsonEntity channelJsonEntity) {
        // The status query runs on a plain thread so the main thread does not wait on it. Both
        // callbacks post back with runOnUiThread because showMessage and play touch views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PolyvLive_Status.syncGetLive_Status(channelJsonEntity, 1, new PolyvLive_StatusListener() {
                    @Override
                    public void fail(final String failTips, final int code) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, failTips);
                                showMessage(getString(R.string.polyv_status_fail) + "(" + code + ")");
                            }
                        });
                    }

                    @Override
                    public void success(final boolean isPlayback, final boolean isLiving, final boolean isPPT) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                play(channelJsonEntity, isPlayback, isLiving, isPPT);
                            }
                        });
                    }
                }, null);
            }
        }).start();
    }

    private void play(PolyvLiveChannelJsonEntity channelJsonEntity, boolean isPlayback, boolean isLiving, boolean isPPT) {
        // The dialog is closed even when the page was destroyed while the status query ran.
        HttpUtils.exitProgressDialog(progressDialog);
        if (isDestroyed) {
            return;
        }
        // playbackEntity is created only here, so onResume treats a null entity as "nothing chosen
        // yet".
        playbackEntity = new PolyvLivePlaybackEntity(channelJsonEntity);
        playbackEntity.isLiving = isLiving;
        // Live takes priority over playback when both are reported; for example, isLiving = true,
        // isPlayback = true and isPPT = false gives PLAYTYPE_LIVE and plays the stream.
        if (isLiving) {
            playbackEntity.playType = isPPT ? PolyvLivePlaybackEntity.PLAYTYPE_PPT_LIVE : PolyvLivePlaybackEntity.PLAYTYPE_LIVE;
            playLive(channelJsonEntity, isPPT);
        } else if (isPlayback) {
            playbackEntity.playType = isPPT ? PolyvLivePlaybackEntity.PLAYTYPE_PPT_PLAYBACK : PolyvLivePlaybackEntity.PLAYTYPE_PLAYBACK;
            playPlayback(channelJsonEntity, isPPT);
        } else {
            // Neither live nor recorded: no player starts and only the message shows, though
            // playbackEntity is still set.
            showMessage(getString(R.string.polyv_no_live));
        }
    }

    private void playLive(PolyvLiveChannelJsonEntity channelJsonEntity, boolean isPPT) {
        polyv_video_layout.setVisibility(View.VISIBLE);
        if (isPPT) {
            // A chat manager is created only for live PPT and is handed to the slide view together
            // with the live video view.
            chatManager = new PolyvChatManager();
            setUpPPTView();
            polyv_ppt_view.initParams(chatManager, polyv_live_video_view);
            // The slide view receives the channel id, the chat user id and the account id for the
            // live session.
            polyv_ppt_view.setNextLive(channelJsonEntity.channelId, chatUserId, userId);
            startPPT(polyv_live_video_view);
        } else {
            fillScreen(polyv_video_layout);
        }
        // The live url is built from the stream name in the channel JSON.
        polyv_live_video_view.setVideoPath(String.format(LIVE_URL, channelJsonEntity.stream));
        polyv_live_video_view.start();
    }

    private void playPlayback(PolyvLiveChannelJsonEntity channelJsonEntity, boolean isPPT) {
        polyv_playback_layout.setVisibility(View.VISIBLE);
        if (isPPT) {
            setUpPPTView();
            polyv_ppt_view.initParams(polyv_playback_video_view);
            // The slides for the recording are looked up by channel id and recordFileSessionId.
            polyv_ppt_view.setPPTPlaybackData(channelJsonEntity.channelId, channelJsonEntity.recordFileSessionId, true);
            startPPT(polyv_playback_video_view);
        } else {
            fillScreen(polyv_playback_layout);
        }
        // The recording plays from playbackUrl in the channel JSON rather than from a built url.
        polyv_playback_video_view.setVideoPath(channelJsonEntity.playbackUrl);
        polyv_playback_video_view.start();
    }

    /**
     * PPT在主区域, 视频所在小窗只有一个子View, 没有弹幕
     */
    private void setUpPPTView() {
        // 在onCreate之后创建: PPT View 创建时把图片加载绑定到本页面的生命周期, onCreate之前绑定的请求会一直处于暂停
        polyv_ppt_view = new PolyvLiveSurfaceView(this);
        // Index 0 puts the slide view first among the layout's children, so any later children
        // draw above it.
        polyv_ppt_layout.addView(polyv_ppt_view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        polyv_ppt_layout.setVisibility(View.VISIBLE);
        polyv_ppt_view.setLoadErrorListener(new PolyvLivePPTLoadErrorListener() {
            @Override
            public void onError(String failTips, int code) {
                Log.e(TAG, failTips + " " + code);
            }
        });
        polyv_ppt_view.setCloseCamListener(new PolyvLiveCloseCamListener() {
            @Override
            public void isCamClosed(boolean isCamClosed) {
                ConstantUtils.showMsg(PolyvLivePlayerActivity.this,
                        getString(isCamClosed ? R.string.polyv_cam_closed : R.string.polyv_cam_opened));
            }
        });
        polyv_ppt_view.openBrush(true);
        polyv_ppt_view.setVideoViewSwapToLayoutIndex(new int[]{0}, -1);
        polyv_ppt_view.setPPTViewDefaultIndex(0, -1);
    }

    /**
     * 视频View测量完成后通知PPT, 页面在前台时开始绘制
     */
    private void startPPT(final View videoView) {
        // Set as soon as setUpPPTView has created the slide view. onResume, onPause and onDestroy
        // use it as the sign that polyv_ppt_view is not null.
        isPPTStarted = true;
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout can fire many times. The listener waits for a non-zero width and
                // then removes itself, so the measurement is reported once; on a destroyed page it
                // does nothing.
                if (videoView.getWidth() > 0 && !isDestroyed) {
                    videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    polyv_ppt_view.videoViewMeasureFinish();
                    // If the page is paused when layout ends, drawing starts later from onResume
                    // instead.
                    if (isResumed) {
                        polyv_ppt_view.resume();
                    }
                }
            }
        });
    }

    /**
     * 没有PPT时视频占满主区域
     */
    private void fillScreen(FrameLayout videoLayout) {
        // The height is copied from the PPT area's layout params, so without slides the video
        // takes the slide area's height. Because these are new RelativeLayout params, any rules
        // set in the layout file are replaced.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                polyv_ppt_layout.getLayoutParams().height);
        videoLayout.setLayoutParams(params);
    }

    private void showMessage(String message) {
        // Every failure path ends here, so the loading dialog closes whichever step failed.
        HttpUtils.exitProgressDialog(progressDialog);
        polyv_message.setText(message);
        polyv_message.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Nothing restarts until play has chosen a type. The isLiving flag decides whether the
        // live view or the playback view starts again.
        if (playbackEntity != null && playbackEntity.playType != 0) {
            if (isPPTStarted) {
                polyv_ppt_view.resume();
            }
            if (playbackEntity.isLiving) {
                polyv_live_video_view.start();
            } else {
                polyv_playback_video_view.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before pausing, so a layout pass that ends while paused does not resume the
        // slides.
        isResumed = false;
        if (isPPTStarted) {
            polyv_ppt_view.pause();
        }
        polyv_live_video_view.pause();
        polyv_playback_video_view.pause();
    }

    @Override
    protected void onDestroy() {
        // Flagged before anything is released, so callbacks still in flight, such as the status
        // result or the layout listener, stop before reaching released views.
        isDestroyed = true;
        HttpUtils.exitProgressDialog(progressDialog);
        if (isPPTStarted) {
            polyv_ppt_view.destroy();
        }
        polyv_live_video_view.stopPlayback();
        polyv_playback_video_view.stopPlayback();
        super.onDestroy();
    }
}

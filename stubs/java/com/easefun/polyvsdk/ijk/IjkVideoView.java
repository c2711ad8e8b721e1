/*
 * Stand-in for the player SDK's video view (the SDK and its player are not served): a plain view
 * with the members the app calls. It plays nothing: no source is ever opened, so there is no media
 * player, the position is where seekTo left it, and no listener is ever called. A tap shows the
 * media controller.
 */
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {

    private View bufferingIndicator;
    private View mediaController;
    private int videoLayout;
    private int position;
    private OnPreparedListener onPreparedListener;
    private OnVideoStatusListener onVideoStatusListener;
    private OnVideoPlayErrorLisener onVideoPlayErrorLisener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController != null) {
                    mediaController.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void setMediaBufferingIndicator(View bufferingIndicator) {
        this.bufferingIndicator = bufferingIndicator;
    }

    public void setVideoLayout(int layout) {
        this.videoLayout = layout;
    }

    public void setMediaController(View mediaController) {
        this.mediaController = mediaController;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnVideoStatusListener(OnVideoStatusListener listener) {
        this.onVideoStatusListener = listener;
    }

    public void setOnVideoPlayErrorLisener(OnVideoPlayErrorLisener listener) {
        this.onVideoPlayErrorLisener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void seekTo(int msec) {
        position = msec;
    }

    public int getCurrentPosition() {
        return position;
    }

    /** No source is opened, so there is no player. */
    public IMediaPlayer getMediaPlayer() {
        return null;
    }

    public interface OnVideoStatusListener {
        void onStatus(int status);
    }

    public interface OnVideoPlayErrorLisener {
        boolean onVideoPlayError(ErrorReason errorReason);
    }

    /** Why playback failed; never produced here since nothing plays. */
    public static class ErrorReason {
    }
}

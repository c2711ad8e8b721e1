/*
 * Stand-in of the live SDK's player view (the native player cannot be had here). It decodes no
 * stream: setVideoPath checks that the live address answers, and from then on while started the
 * view counts as playing.
 */
package com.easefun.polyvsdk.live.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.ijk.widget.media.IRenderView;
import com.easefun.polyvsdk.ijk.widget.media.SurfaceRenderView;

import java.net.HttpURLConnection;
import java.net.URL;

public class PolyvLiveVideoView extends FrameLayout {
    private final SurfaceRenderView renderView;
    private int aspectRatio;
    private volatile String path;
    private volatile boolean prepared;
    private volatile boolean startRequested;
    private volatile long playingSince = -1;

    public PolyvLiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new SurfaceRenderView(context);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(final String path) {
        stopPlayback();
        this.path = path;
        new Thread("PolyvLiveVideoView") {
            @Override
            public void run() {
                boolean answers;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                    answers = conn.getResponseCode() == 200;
                    conn.disconnect();
                } catch (Exception e) {
                    answers = false;
                }
                final boolean ok = answers;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok && path.equals(PolyvLiveVideoView.this.path)) {
                            prepared = true;
                            if (startRequested)
                                PolyvLiveVideoView.this.start();
                        }
                    }
                });
            }
        }.start();
    }

    public void start() {
        startRequested = true;
        if (prepared && playingSince < 0)
            playingSince = SystemClock.elapsedRealtime();
    }

    public void pause() {
        startRequested = false;
        playingSince = -1;
    }

    public void stopPlayback() {
        pause();
        prepared = false;
        path = null;
    }

    public boolean getNeedGestureDetector() {
        return true;
    }

    public IRenderView getRenderView() {
        return renderView;
    }

    /**
     * PolyvLivePlayerScreenSize.AR_ASPECT_FIT_PARENT or AR_ASPECT_FILL_PARENT. Nothing is drawn,
     * so it is only kept.
     */
    public boolean setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        return true;
    }
}

/*
 * Stand-in of the SDK's playback player view (the native player cannot be had here). It decodes
 * no video: setVideoPath reads the address (an HLS playlist; the #EXTINF lengths add up to the
 * duration), and while started the position follows the clock (SystemClock.elapsedRealtime) up
 * to the duration, where playback is complete. The PPT status is set when playing begins and
 * cleared by the PPT view when it loads new slides.
 */
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.ijk.widget.media.IRenderView;
import com.easefun.polyvsdk.ijk.widget.media.SurfaceRenderView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PolyvVideoView extends FrameLayout {
    private final SurfaceRenderView renderView;
    private int aspectRatio;
    private volatile String path;
    private volatile boolean prepared;
    private volatile boolean startRequested;
    private volatile boolean playing;
    private volatile boolean pptStatus;
    private volatile int duration;
    private volatile int position;
    private volatile long playingSince;

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new SurfaceRenderView(context);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(final String path) {
        stopPlayback();
        this.path = path;
        new Thread("PolyvVideoView") {
            @Override
            public void run() {
                final int length = readDuration(path);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(PolyvVideoView.this.path) && length >= 0) {
                            duration = length;
                            prepared = true;
                            if (startRequested)
                                PolyvVideoView.this.start();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Length in ms of the HLS playlist at the address, -1 when it cannot be read.
     */
    static int readDuration(String path) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return -1;
            double seconds = 0;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("#EXTINF:"))
                        seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                }
            }
            return (int) Math.round(seconds * 1000);
        } catch (Exception e) {
            return -1;
        }
    }

    public void start() {
        startRequested = true;
        if (prepared && !playing) {
            playingSince = SystemClock.elapsedRealtime();
            playing = true;
            pptStatus = true;
        }
    }

    public void pause() {
        startRequested = false;
        if (playing) {
            position = getCurrentPosition();
            playing = false;
        }
    }

    public void stopPlayback() {
        pause();
        prepared = false;
        path = null;
        position = 0;
        duration = 0;
    }

    public int getCurrentPosition() {
        if (!playing)
            return position;
        return (int) Math.min(duration, position + SystemClock.elapsedRealtime() - playingSince);
    }

    public int getDuration() {
        return duration;
    }

    public boolean isCompletedState() {
        return prepared && getCurrentPosition() >= duration;
    }

    public void setPPTStatus(boolean pptStatus) {
        this.pptStatus = pptStatus;
    }

    public boolean isPPTResume() {
        return pptStatus;
    }

    public boolean getNeedGestureDetector() {
        return true;
    }

    public IRenderView getRenderView() {
        return renderView;
    }

    /**
     * 0 fit, 1 fill. Nothing is drawn, so it is only kept.
     */
    public boolean setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        return true;
    }
}

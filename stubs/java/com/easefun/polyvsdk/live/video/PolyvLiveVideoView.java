/*
 * Stand-in of the live SDK's player view (the native player cannot be had here). It decodes no
 * stream and keeps no playback state, as nothing the app calls reads one; it holds the render view
 * the slide view asks for.
 */
package com.easefun.polyvsdk.live.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.ijk.widget.media.IRenderView;
import com.easefun.polyvsdk.ijk.widget.media.SurfaceRenderView;

public class PolyvLiveVideoView extends FrameLayout {
    private final SurfaceRenderView renderView;

    public PolyvLiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new SurfaceRenderView(context);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String path) {
    }

    public void start() {
    }

    public void pause() {
    }

    public void stopPlayback() {
    }

    public boolean getNeedGestureDetector() {
        return true;
    }

    public IRenderView getRenderView() {
        return renderView;
    }

    /** PolyvLivePlayerScreenSize.AR_ASPECT_FIT_PARENT or AR_ASPECT_FILL_PARENT; nothing is drawn. */
    public boolean setAspectRatio(int aspectRatio) {
        return true;
    }
}

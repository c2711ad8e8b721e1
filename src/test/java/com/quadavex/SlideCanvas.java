package com.quadavex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screen of the slide views under test: Robolectric's surfaces give no canvas, so these
 * shadows hand out a canvas that notes what is drawn ("page WxH" for a page image, "line", "rect").
 */
public class SlideCanvas extends Canvas {

    public final List<String> drawn = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        drawn.add("page " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        drawn.add("line");
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        drawn.add("rect");
    }

    @Override
    public void drawOval(RectF oval, Paint paint) {
        drawn.add("oval");
    }

    public boolean has(String what) {
        return drawn.contains(what);
    }

    /** The last page image drawn, or null. */
    public String lastPage() {
        synchronized (drawn) {
            for (int i = drawn.size() - 1; i >= 0; i--) {
                if (drawn.get(i).startsWith("page")) {
                    return drawn.get(i);
                }
            }
        }
        return null;
    }

    @Implements(SurfaceView.class)
    public static class OnSurfaceView extends ShadowSurfaceView {
        public final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Implements(TextureView.class)
    public static class OnTextureView extends ShadowView {
        public final SlideCanvas canvas = new SlideCanvas();

        @Implementation
        protected Canvas lockCanvas() {
            return canvas;
        }

        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
        }
    }

    /** A surface that exists once the test calls created(). */
    public static class Holder implements SurfaceHolder {
        public final SlideCanvas canvas = new SlideCanvas();
        private final List<Callback> callbacks = new ArrayList<>();

        public void created(int width, int height) {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.surfaceCreated(this);
                callback.surfaceChanged(this, 1, width, height);
            }
        }

        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return canvas; }
        @Override public Canvas lockCanvas(Rect dirty) { return canvas; }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return null; }
        @Override public Surface getSurface() { return null; }
    }
}

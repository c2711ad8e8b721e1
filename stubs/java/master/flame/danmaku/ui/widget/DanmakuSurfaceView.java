/*
 * Stand-in of the danmaku library's DanmakuSurfaceView (the library cannot be had here). It shows no danmaku, so
 * there is nothing on screen to clear.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class DanmakuSurfaceView extends SurfaceView {
    public DanmakuSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearDanmakusOnScreen() {
    }
}

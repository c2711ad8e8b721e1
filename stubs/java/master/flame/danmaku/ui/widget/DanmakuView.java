/*
 * Stand-in of the danmaku library's DanmakuView (the library cannot be had here). It shows no danmaku, so
 * there is nothing on screen to clear.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DanmakuView extends View {
    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearDanmakusOnScreen() {
    }
}

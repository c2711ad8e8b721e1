/*
 * A half-transparent bar across the bottom of the live player holds one right-aligned text button.
 * Each press tells OnBoardChangeListener which orientation the bar was in, then flips the
 * landscape flag and the button label together. setAnchorView moves the bar into the anchor's
 * parent with a height of 40dp. hide removes it from layout.
 */
package com.quadavex.live;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.quadavex.org.R;

/**
 * 直播播放器的控制栏: 盖在播放器底部, 带一个全屏切换按钮.
 * 按下按钮时告诉 OnBoardChangeListener 控制栏当时的方向 (竖屏时 onPortrait, 横屏时 onLandscape), 然后记下另一方向.
 */
public class LiveMediaController extends FrameLayout {

    private IjkVideoView ijkVideoView;
    private OnBoardChangeListener onBoardChangeListener;
    private TextView fullScreen;
    /** 当前是否横屏 */
    private boolean landscape;

    public LiveMediaController(Context context, boolean landscape) {
        super(context);
        this.landscape = landscape;
        fullScreen = new TextView(context);
        fullScreen.setId(R.id.live_full_screen);
        fullScreen.setTextColor(getResources().getColor(R.color.white));
        // These paddings are raw pixels, not dp, so the button's horizontal spacing changes with
        // screen density.
        fullScreen.setPadding(30, 0, 30, 0);
        fullScreen.setGravity(Gravity.CENTER);
        // The starting label follows the orientation the bar was built for: "退出全屏" in landscape
        // and "全屏" in portrait.
        fullScreen.setText(landscape ? "退出全屏" : "全屏");
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBoardChangeListener != null) {
                    // The listener runs before the flag flips, so it hears the old orientation.
                    // Built with true, the first press calls onLandscape and changes the label to
                    // "全屏", and the second press calls onPortrait. With no listener set, the flag
                    // and the label still flip.
                    if (LiveMediaController.this.landscape) {
                        onBoardChangeListener.onLandscape();
                    } else {
                        onBoardChangeListener.onPortrait();
                    }
                }
                LiveMediaController.this.landscape = !LiveMediaController.this.landscape;
                fullScreen.setText(LiveMediaController.this.landscape ? "退出全屏" : "全屏");
            }
        });
        // Wraps its width and fills the bar's height, and Gravity.RIGHT pins it to the right edge.
        addView(fullScreen, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        // An ARGB value: alpha 0x80 (about half opacity) over black.
        setBackgroundColor(0x80000000);
    }

    public void setIjkVideoView(IjkVideoView ijkVideoView) {
        this.ijkVideoView = ijkVideoView;
    }

    /**
     * 把控制栏放到 anchor 所在的布局中, 贴在底部, 高 40dp
     */
    public void setAnchorView(View anchor) {
        // Converts 40dp into pixels, and the cast drops the fraction. For example, density 2.0
        // gives 80 px and density 1.5 gives 60 px.
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        // A view that already has a parent cannot be added again, so the bar leaves its old parent
        // first. This lets setAnchorView be called more than once.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The anchor must already be inside a ViewGroup; otherwise parent is null and addView
        // fails.
        ViewGroup parent = (ViewGroup) anchor.getParent();
        ViewGroup.LayoutParams lp;
        // Only a RelativeLayout parent gets the bottom alignment rule. Any other parent receives
        // plain params, so that parent's own layout rules decide where the bar goes.
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp = rlp;
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        // Added after the existing children, so the bar draws on top of the anchor.
        parent.addView(this, lp);
    }

    public void setOnBoardChangeListener(OnBoardChangeListener onBoardChangeListener) {
        this.onBoardChangeListener = onBoardChangeListener;
    }

    public void hide() {
        // GONE also frees the bar's layout space, and nothing in this class makes it visible
        // again.
        setVisibility(GONE);
    }

    /**
     * 全屏按钮的回调
     */
    public interface OnBoardChangeListener {
        /** 竖屏时按下 */
        void onPortrait();

        /** 横屏时按下 */
        void onLandscape();
    }
}

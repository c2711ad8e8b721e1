/*
 * Keeps a ScrollView from taking over gestures that move more sideways than up and down, so child
 * views receive them. ACTION_DOWN resets the running totals and last point, each ACTION_MOVE adds
 * the absolute step per axis and returns false while horizontal travel leads, and otherwise the
 * base ScrollView decides.
 */
package com.quadavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	View.OnTouchListener mGestureListener;

	/**
	 * Totals of absolute travel per axis since ACTION_DOWN, plus the previous point; the totals
	 * never shrink.
	 */
	private float xDistance, yDistance, xLast, yLast;

	private GestureDetector mGestureDetector;
	private boolean scrollAble = false;;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(new MyGesture());
		this.setFadingEdgeLength(0);
	}

	private class MyGesture extends GestureDetector.SimpleOnGestureListener {
		// 记录滑动模式
		private int mode;

		// 只在第一次滑动时判断滑动方向
		private boolean isFirst = true;

		// 重写相应滑动的时候，决定是否让ScrollView滚动
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (isFirst) {
				isFirst = false;
				// Equal magnitudes leave mode and scrollAble as the previous gesture left them.
				if (Math.abs(distanceX) < Math.abs(distanceY)) {
					mode = 1;
					scrollAble = true;
				} else if (Math.abs(distanceX) > Math.abs(distanceY)) {
					mode = 2;
					scrollAble = false;
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			isFirst = true;
			return super.onDown(e);
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();

			// E.g. steps (+10,+2) then (-10,+15) give xDistance 20 and yDistance 17, still
			// sideways though net x is 0.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;

			// 横向滑动为主时不拦截
			if (xDistance > yDistance) {
				return false;
			}
		}

		// Reached on ACTION_DOWN, vertical-leading moves and every other action.
		return super.onInterceptTouchEvent(ev);
	}
}

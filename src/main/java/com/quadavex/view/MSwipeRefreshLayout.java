/*
 * Swipe-to-refresh container that stops intercepting a gesture once it proves mainly sideways, so
 * a horizontally scrolling child keeps the events. ACTION_DOWN records the start point,
 * ACTION_MOVE compares against it until the direction is settled, ACTION_UP or ACTION_CANCEL clear
 * the flag, and other actions defer to the base class.
 */
package com.quadavex.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MSwipeRefreshLayout extends SwipeRefreshLayout{
	
	/**
	 * Set once a gesture is judged sideways; while true, every ACTION_MOVE returns false without
	 * asking the base class.
	 */
	private boolean mIsVpDragger;
	private float startX;
	private float startY;
	private final int touchSlop;
	 
	  public MSwipeRefreshLayout(Context context, AttributeSet attrs) {
	  super(context, attrs);
	  touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	 }
	 
	 @Override
	 public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
		 boolean result = false;
	  final int action = ev.getAction();
	  switch (action) {
	  case MotionEvent.ACTION_DOWN:
	   this.startY = ev.getY();
	   this.startX = ev.getX();
	   mIsVpDragger = false;
	   result = super.onInterceptTouchEvent(ev);
	   break;
	  case MotionEvent.ACTION_UP:
	  case MotionEvent.ACTION_CANCEL:
	   mIsVpDragger = false;
	   result = super.onInterceptTouchEvent(ev);
	   break;
	  case MotionEvent.ACTION_MOVE:
	   // 横向拖动时不拦截，交给子控件处理
	   if (!mIsVpDragger) {
	    final float endY = ev.getY();
	    final float endX = ev.getX();
	    // E.g. start (100,100), now (120,105), slop 16: distanceX 20, distanceY 5, so the gesture
	    // is taken as sideways.
	    final float distanceX = Math.abs(endX - startX);
	    final float distanceY = Math.abs(endY - startY);
	    // The direction is decided once per gesture: sideways travel past the touch slop and
	    // longer than the vertical one stops interception until the next ACTION_DOWN.
	    if (distanceX > touchSlop && distanceX > distanceY) {
	     mIsVpDragger = true;
	    } else {
	     result = super.onInterceptTouchEvent(ev);
	    }
	   }
	   break;
	  default:
	   result = super.onInterceptTouchEvent(ev);
	   break;
	  }
	  return result;
	 }
	 
}

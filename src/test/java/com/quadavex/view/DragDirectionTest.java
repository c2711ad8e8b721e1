/*
 * Feeds synthetic motion events straight into onInterceptTouchEvent of the two custom containers.
 * Each container first gets a 400 by 400 layout holding one child. The refresh layout case replays
 * several gestures on one instance to show that the first decisive move sets the direction until
 * the next down. The scroll view case compares a mostly sideways move with a mostly vertical one,
 * each starting from its own down event.
 */
package com.quadavex.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both containers leave horizontal drags to their children and still take vertical ones. */
@RunWith(RobolectricTestRunner.class)
public class DragDirectionTest {

    private static MotionEvent event(int action, float x, float y) {
        // Times and meta state are zero because these events go only to onInterceptTouchEvent,
        // never through the view tree.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private static void layout(ViewGroup parent, int childHeight) {
        View child = new View(parent.getContext());
        child.setMinimumHeight(childHeight);
        parent.addView(child, new ViewGroup.LayoutParams(400, childHeight));
        // Measure and layout give the parent and child real bounds before any touch arrives; the
        // child is 400 pixels tall for the refresh layout and 2000 for the scroll view.
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 400);
    }

    @Test
    public void swipeRefreshLayoutLocksHorizontalGestureUntilNextDown() {
        Context context = RuntimeEnvironment.getApplication();
        MSwipeRefreshLayout layout = new MSwipeRefreshLayout(context, null);
        layout(layout, 400);
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
        // This move travels 200 across and 10 down from the down point, so it reads as horizontal
        // and is not intercepted.
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 250, 60)));
        // the same gesture turning vertical stays with the child
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 250, 300)));

        // A new down event clears the horizontal lock; the next move travels 5 across and 200
        // down, so it is claimed.
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
        assertTrue(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 55, 250)));

        // a first move without travel, or a jitter within the touch slop, decides nothing yet
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 50));
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 52, 50));
        // The moves before this one travelled 0 and 2 pixels, so this 5-across, 200-down move is
        // the first decisive one and is intercepted.
        assertTrue(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 55, 250)));
    }

    @Test
    public void scrollViewLeavesMostlyHorizontalTravelToChildren() {
        MyScrollView scrollView = new MyScrollView(RuntimeEnvironment.getApplication(), null);
        layout(scrollView, 2000);
        scrollView.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 300));
        // This move travels 150 across and 20 up, mostly horizontal, so it is left to the child.
        assertFalse(scrollView.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 350, 280)));

        scrollView.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 300));
        // This move travels 10 across and 200 up, mostly vertical, so the scroll view claims it.
        assertTrue(scrollView.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 210, 100)));
    }
}

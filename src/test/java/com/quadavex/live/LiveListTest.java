/*
 * Covers MyLiveActivity's three tabs against the Backend server: paging through the list footer,
 * pull-to-refresh, reloading from the empty view after a failed load, and which row taps open
 * login or details. Each tab is a fragment whose list is found by its index in the fragment
 * manager. Row counts are read from the adapter wrapped by the list's header adapter, so header
 * and footer rows are not counted. setUp restarts and resets the backend so each test sees the
 * same page sizes.
 */
package com.quadavex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.quadavex.Wait;
import com.quadavex.org.R;
import com.quadavex.utils.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** My live tabs and the live lists on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveListTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    /**
     * Counts data rows only: the list's adapter is a HeaderViewListAdapter around the data
     * adapter, and 0 is returned while no adapter is set.
     */
    private static int rows(ListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        return a == null ? 0 : a.getWrappedAdapter().getCount();
    }

    /**
     * Finds the tab fragment at the given index and the list inside its view; tabs 0 and 2 both
     * use live_list, so the index decides which tab is read.
     */
    private static ListView list(MyLiveActivity activity, int index, int id) {
        Fragment f = activity.getSupportFragmentManager().getFragments().get(index);
        return (ListView) f.getView().findViewById(id);
    }

    /**
     * Sends one touch at x 50 and the given y without idling the looper; used for the pull
     * gesture.
     */
    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 50, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pagesRefreshesAndOpensLoginWhenLoggedOut() {
        MyLiveActivity activity = Robolectric.buildActivity(MyLiveActivity.class).setup().get();
        final ListView live = list(activity, 0, R.id.live_list);
        // The first page holds 2 rows and leaves the footer visible for the next page.
        Wait.until(() -> rows(live) == 2);
        View footer = live.findViewById(R.id.xlistview_footer_content);
        assertEquals(View.VISIBLE, footer.getVisibility());
        Adapter shown = ((HeaderViewListAdapter) live.getAdapter()).getWrappedAdapter();
        footer.performClick();
        Wait.until(() -> rows(live) == 3);
        // the next page joins the rows already bound, so the list is not rebuilt from the top
        assertSame(shown, ((HeaderViewListAdapter) live.getAdapter()).getWrappedAdapter());
        // last page: the footer goes and no further page is asked for
        assertEquals(View.GONE, footer.getVisibility());
        // A tap on the hidden footer loads nothing, so the count stays 3.
        footer.performClick();
        assertEquals(3, rows(live));
        // pull down from the top: page 1 again, footer back
        touch(live, MotionEvent.ACTION_DOWN, 10);
        touch(live, MotionEvent.ACTION_MOVE, 300);
        touch(live, MotionEvent.ACTION_MOVE, 800);
        touch(live, MotionEvent.ACTION_UP, 800);
        // before page 1 arrives the list already knows its rows were emptied
        assertEquals(live.getAdapter().getCount(), live.getCount());
        Wait.until(() -> rows(live) == 2);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // A finished refresh writes a non-empty time into the header.
        assertTrue(((android.widget.TextView) live.findViewById(R.id.xlistview_header_time)).getText().length() > 0);
        assertNull(nextStarted());

        // Position 1 is the first data row after the header; logged out, tapping it opens login.
        live.performItemClick(null, 1, 1);
        assertEquals("com.quadavex.org.LoginActivity", nextStarted().getComponent().getClassName());
        // logged in there and back: both lists now open the details
        RuntimeEnvironment.getApplication().getSharedPreferences("userId", 0).edit().putInt("userId", 1).commit();
        live.performItemClick(null, 1, 1);
        assertEquals(LiveDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the other tabs: coming (status 1) and to review (status 3, one page)
        activity.findViewById(R.id.live_preview_layout).performClick();
        ListView preview = list(activity, 1, R.id.live_preview);
        Wait.until(() -> rows(preview) == 2);
        preview.performItemClick(null, 1, 1);
        assertEquals(LiveDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.to_review_layout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.to_review_image).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.is_live_image).getVisibility());
        ListView review = list(activity, 2, R.id.live_list);
        Wait.until(() -> rows(review) == 1);
        assertEquals(View.GONE, review.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    @Test
    public void reloadsFromEmptyViewAndOpensDetailsWhenLoggedIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userId", 0).edit().putInt("userId", 1).commit();
        // The live address points at a path the backend does not serve, so the first load fails
        // and the empty view appears; finally puts the address back even if the wait fails, so
        // later loads and tests use the real address.
        String address = Address.LIVE;
        Address.LIVE = Address.HOST + "/app/missing";
        MyLiveActivity activity;
        try {
            MyLiveActivity a = Robolectric.buildActivity(MyLiveActivity.class).setup().get();
            Wait.until(() -> list(a, 0, R.id.live_list).getEmptyView() != null);
            activity = a;
        } finally {
            Address.LIVE = address;
        }
        final ListView live = list(activity, 0, R.id.live_list);
        View nullText = live.getEmptyView();
        assertEquals(View.VISIBLE, nullText.getVisibility());
        // Tapping the empty view reloads from the restored address: two rows come back and the
        // empty view hides.
        nullText.performClick();
        Wait.until(() -> rows(live) == 2);
        assertEquals(View.GONE, nullText.getVisibility());

        // Position 2, the second data row, holds course 302.
        live.performItemClick(null, 2, 2);
        Intent intent = nextStarted();
        assertEquals(LiveDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(302, intent.getIntExtra("courseId", 0));
    }
}

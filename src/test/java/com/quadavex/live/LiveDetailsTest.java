/*
 * Runs LiveDetailsActivity against the Backend server. The tests check the header layout, price
 * and teacher list, tab highlighting, the full-screen toggle, the routes to lecturer details and
 * to the order screen, the directory's play rules, and posting to the discussion. Activities are
 * built through build and open, which waits until the name and discussion views exist because the
 * page fills in after loading. Started activities are read from the application shadow, so each
 * nextStarted call consumes one intent and returns null when none is left.
 */
package com.quadavex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavex.Wait;
import com.quadavex.entity.LiveEntity;
import com.quadavex.org.LecturerDetailsActivity;
import com.quadavex.org.LiveConfirmOrderActivity;
import com.quadavex.org.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Live details with its intro, directory and discussion tabs; lecturer and order screens. */
@RunWith(RobolectricTestRunner.class)
public class LiveDetailsTest {

    @Before
    public void setUp() {
        // Starting and then resetting the backend gives each test the same data whatever ran
        // before; user id 1 is stored so the page starts logged in, while the tests that store 0
        // see taps sent to login.
        Backend.start();
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("userId", 0).edit().putInt("userId", 1).commit();
    }

    /**
     * Builds the details page for one course and waits until it has loaded.
     */
    private static LiveDetailsActivity open(int courseId) {
        return open(build(courseId));
    }

    /**
     * Builds the activity with the courseId extra and runs setup; the controller is returned so a
     * test can drive a configuration change later.
     */
    private static ActivityController<LiveDetailsActivity> build(int courseId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDetailsActivity.class).putExtra("courseId", courseId);
        return Robolectric.buildActivity(LiveDetailsActivity.class, intent).setup();
    }

    /**
     * Waits through Wait.until until both the name and the discussion list views are found.
     */
    private static LiveDetailsActivity open(ActivityController<LiveDetailsActivity> controller) {
        LiveDetailsActivity a = controller.get();
        Wait.until(() -> a.findViewById(R.id.name) != null && a.findViewById(R.id.discussion_list) != null);
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next intent started from the application, or null if none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void detailsTabsIntroAndPlayer() {
        ActivityController<LiveDetailsActivity> controller = build(302);
        LiveDetailsActivity a = open(controller);
        // several lives today: the time range header
        assertEquals(View.VISIBLE, a.findViewById(R.id.two_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.one_layout).getVisibility());
        // Course 302 has several lives, so the two-line header with a time range shows and the
        // single-live header is hidden.
        assertEquals("19:30-21:00", text(a, R.id.live_time));
        assertEquals("税法直播课", text(a, R.id.name));
        assertEquals("￥99.00", text(a, R.id.price));
        ListView teachers = (ListView) a.findViewById(R.id.teacher_listview);
        // Course 302 lists two teachers.
        assertEquals(2, teachers.getAdapter().getCount());
        // not bought: pay shows, enter hides
        assertEquals(View.VISIBLE, a.findViewById(R.id.immediately).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.get_into).getVisibility());

        ViewPager pager = (ViewPager) a.findViewById(R.id.live_viewPager);
        a.findViewById(R.id.before_live_layout).performClick();
        // Tapping the third header selects page index 2 and gives its label the color_33 colour.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(a.getResources().getColor(R.color.color_33), ((TextView) a.findViewById(R.id.before_live_tv)).getCurrentTextColor());
        // Changing the page directly updates the labels as well: page 1's label takes color_33 and
        // the third label goes back to color_99.
        pager.setCurrentItem(1);
        assertEquals(a.getResources().getColor(R.color.color_33), ((TextView) a.findViewById(R.id.free_live_tv)).getCurrentTextColor());
        assertEquals(a.getResources().getColor(R.color.color_99), ((TextView) a.findViewById(R.id.before_live_tv)).getCurrentTextColor());

        // full-screen toggle: portrait -> landscape hides the cover; the screen turns without being made anew, and back
        a.findViewById(R.id.live_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // Switching to landscape qualifiers and sending the configuration change returns the same
        // instance, so the activity handles the turn itself rather than being recreated.
        RuntimeEnvironment.setQualifiers("+land");
        assertSame(a, controller.configurationChange(a.getResources().getConfiguration()).get());
        assertEquals(View.GONE, a.findViewById(R.id.live_out_layout).getVisibility());
        assertEquals("退出全屏", text(a, R.id.live_full_screen));
        a.findViewById(R.id.live_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.live_out_layout).getVisibility());

        // teacher row -> lecturer details
        teachers.performItemClick(null, 1, 1);
        Intent lecturer = nextStarted();
        assertEquals(502, lecturer.getIntExtra("teacherId", 0));
        LecturerDetailsActivity l = Robolectric.buildActivity(LecturerDetailsActivity.class, lecturer).setup().get();
        Wait.until(() -> text(l, R.id.lecturer_name).length() > 0);
        assertEquals("张老师", text(l, R.id.lecturer_name));

        // pay -> order, which the billing stand-in leaves unpaid
        a.findViewById(R.id.immediately).performClick();
        Intent order = nextStarted();
        assertEquals(LiveConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        LiveConfirmOrderActivity o = Robolectric.buildActivity(LiveConfirmOrderActivity.class, order).setup().get();
        assertEquals("税法直播课", text(o, R.id.order_name));
        assertEquals("￥99.00", text(o, R.id.order_price));
        // After the pay button is tapped, the order state reads as unpaid.
        o.findViewById(R.id.order_pay).performClick();
        assertEquals("未支付", text(o, R.id.order_state));
    }

    @Test
    public void oneLiveHeaderBoughtEnterAndLoggedOut() {
        // Course 303 is bought for user 1 before the page opens, so enter shows and pay is hidden.
        Backend.buy(1, 303);
        LiveDetailsActivity a = open(303);
        assertEquals(View.VISIBLE, a.findViewById(R.id.one_layout).getVisibility());
        // Course 303 has one live, so the single-live header shows its date and time.
        assertEquals("12月20日", text(a, R.id.data_text));
        assertEquals("19:30:00", text(a, R.id.time_text));
        assertEquals(View.GONE, a.findViewById(R.id.immediately).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.get_into).getVisibility());
        // directory: an ended lesson without replay is refused
        ((ListView) a.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有回看视频", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // enter -> the first lesson's room
        a.findViewById(R.id.get_into).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Enter opens the first lesson's room, whose channel is channel-none.
        assertEquals("channel-none", nextStarted().getStringExtra("channelId"));

        // With user id 0, enter on a freshly opened page goes to the login screen, named here by
        // its class string.
        RuntimeEnvironment.getApplication().getSharedPreferences("userId", 0).edit().putInt("userId", 0).commit();
        LiveDetailsActivity out = open(303);
        out.findViewById(R.id.get_into).performClick();
        assertEquals("com.quadavex.org.LoginActivity", nextStarted().getComponent().getClassName());
        // logged in there and back: enter now plays as that user
        RuntimeEnvironment.getApplication().getSharedPreferences("userId", 0).edit().putInt("userId", 1).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("userName", 0).edit().putString("userName", "student").commit();
        out.findViewById(R.id.get_into).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = nextStarted();
        assertEquals("1", play.getStringExtra("chatUserId"));
        assertEquals("student", play.getStringExtra("nickName"));
    }

    @Test
    public void directoryPlaysLiveAndReplayOnly() {
        LiveDetailsActivity a = open(301);
        // Course 301's counter reads 1 over 3.
        assertEquals("1", text(a, R.id.one_text));
        assertEquals("/3", text(a, R.id.two_text));
        ListView lessons = (ListView) a.findViewById(R.id.list_view);
        // Row 0 opens a replay room and row 1 a live room, each in the player activity in portrait
        // with user 1 as chat user.
        String[] rooms = {"channel-replay", "channel-live"};
        for (int i = 0; i < 2; i++) {
            lessons.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            Intent play = nextStarted();
            assertEquals("com.quadavex.baoli.live.activity.PolyvLivePlayerActivity", play.getComponent().getClassName());
            assertEquals(rooms[i], play.getStringExtra("channelId"));
            assertEquals("1", play.getStringExtra("chatUserId"));
            assertEquals(false, play.getBooleanExtra("isLandscape", true));
        }
        // Row 2 has no live video: a toast shows and nothing starts.
        lessons.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有直播视频", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void discussionListsAndAdds() {
        // Logged out, sending a discussion goes to login instead of posting; the list starts
        // empty.
        RuntimeEnvironment.getApplication().getSharedPreferences("userId", 0).edit().putInt("userId", 0).commit();
        LiveDetailsActivity a = open(301);
        ListView list = (ListView) a.findViewById(R.id.discussion_list);
        assertEquals(View.VISIBLE, a.findViewById(R.id.discussion_empty).getVisibility());
        ((TextView) a.findViewById(R.id.discussion_input)).setText("老师讲得好");
        a.findViewById(R.id.discussion_send).performClick();
        assertEquals("com.quadavex.org.LoginActivity", nextStarted().getComponent().getClassName());
        // logged in there and back
        RuntimeEnvironment.getApplication().getSharedPreferences("userId", 0).edit().putInt("userId", 1).commit();
        // Once logged in, the same text posts: the list gains one row, the input is cleared, and
        // the row shows user name student and the posted text.
        a.findViewById(R.id.discussion_send).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("", text(a, R.id.discussion_input));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("student", ((TextView) row.findViewById(R.id.discussion_user)).getText().toString());
        assertEquals("老师讲得好", ((TextView) row.findViewById(R.id.discussion_content)).getText().toString());
    }
}

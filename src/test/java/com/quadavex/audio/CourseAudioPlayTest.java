/*
 * Drives the course audio player the way a user reaches it: each test opens a course page with
 * CourseDetailsTest.open, picks a lesson with choose, and builds CourseAudioPlayActivity from the
 * intent that page started. Playback is observed through the activity's static audioMediaPlayer
 * and Robolectric's ShadowMediaPlayer, which setUp primes with media info for both lesson files.
 * Toasts, dialogs and started activities are read back from Robolectric shadows, and Wait.until
 * polls until answers from Backend have been applied. The controller field carries the one open
 * player from play() to tearDown.
 */
package com.quadavex.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quadavex.Wait;
import com.quadavex.baoli.BLCourseDetailsActivity;
import com.quadavex.baoli.CourseDetailsTest;
import com.quadavex.org.DownLoadSelectActivity;
import com.quadavex.org.LoginActivity;
import com.quadavex.org.R;
import com.quadavex.utils.Address;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CourseAudioPlayTest {

    /**
     * Holds the player that play() built most recently. A test that opens a second player destroys
     * the first itself, because play() overwrites this field and tearDown only reaches the latest
     * one.
     */
    private ActivityController<CourseAudioPlayActivity> controller;

    @Before
    public void setUp() {
        Backend.start();
        // Reset runs before every test because tests here change server-side state, such as the
        // purchase made with Backend.buy and the comment posted by a logged-in user.
        Backend.reset();
        for (String file : new String[]{"media/lesson1.mp3", "media/lesson2.mp3"}) {
            // ShadowMediaPlayer can only prepare a data source it has media info for. Each lesson
            // file is registered as 60000 ms long with a preparation delay of 0, so playback can
            // start as soon as the activity asks.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Address.IMAGE_NET + file),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The whole lifecycle is run down so the activity can release its static player before
            // the next test builds a new one.
            controller.pause().stop().destroy();
        }
    }

    /** The course page's audio lesson (flat list position) opens the player with the page's extras. */
    private CourseAudioPlayActivity play(int userId, int courseId, int flatPosition) {
        BLCourseDetailsActivity page = CourseDetailsTest.open(userId, courseId);
        CourseDetailsTest.choose(page, flatPosition);
        // The page starts the player only for an audio lesson, so this intent carries the extras
        // the page chose, such as kpointId, playNum and entity.
        Intent intent = shadowOf(page).getNextStartedActivity();
        // setup() runs create, start, post-create, resume and visible, so the player has already
        // begun loading its lesson when this returns.
        controller = Robolectric.buildActivity(CourseAudioPlayActivity.class, intent).setup();
        return controller.get();
    }

    private static String title(CourseAudioPlayActivity activity) {
        return ((TextView) activity.findViewById(R.id.audioPlay_title)).getText().toString();
    }

    @Test
    public void playsFreeLessonWrapsAndSwitchesFromList() {
        // Flat position 1 is the first lesson of chapter 1, because the chapter row itself takes
        // position 0.
        CourseAudioPlayActivity activity = play(1, 10, 1);
        Wait.until(() -> "1.1 会计的概念".equals(title(activity)));
        assertTrue(CourseAudioPlayActivity.audioMediaPlayer.isPlaying());
        // The "12" is the playNum extra that CourseDetailsTest shows the page putting into the
        // intent.
        assertEquals("12", ((TextView) activity.findViewById(R.id.audioPlay_playNum)).getText().toString());

        activity.findViewById(R.id.audioPlay_playlast).performClick(); // first -> last lesson of the course
        Wait.until(() -> "2.3 凭证的审核".equals(title(activity)));
        activity.findViewById(R.id.audioPlay_playnext).performClick(); // last -> first
        Wait.until(() -> "1.1 会计的概念".equals(title(activity)));
        // Kept so the end of the test can check that switching lessons released this player rather
        // than reusing it.
        MediaPlayer first = CourseAudioPlayActivity.audioMediaPlayer;

        activity.findViewById(R.id.audioPlay_list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CourseListDialog && dialog.isShowing());
        ExpandableListView lessons = (ExpandableListView) dialog.findViewById(R.id.list_kpoints);
        // Passing a null convertView makes the adapter inflate a fresh row for chapter 0, lesson
        // 0, without the list having to be laid out first.
        TextView row = (TextView) lessons.getExpandableListAdapter().getChildView(0, 0, false, null, lessons);
        assertNotEquals(Color.WHITE, row.getCurrentTextColor());   // readable on the dialog's white
        // Flat position 6 is lesson 2.1: chapter 1 takes position 0, its four lessons take 1 to 4,
        // and chapter 2 takes 5.
        lessons.performItemClick(null, 6, 0); // 2.1
        // Picking a lesson closes the dialog straight away, before the new lesson has loaded.
        assertFalse(dialog.isShowing());
        Wait.until(() -> "2.1 原始凭证".equals(title(activity)));
        Wait.until(() -> CourseAudioPlayActivity.audioMediaPlayer.isPlaying());
        // ShadowMediaPlayer reports END after release(), so the 1.1 player was released when 2.1
        // took over.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState()); // 1.1's player
    }

    @Test
    public void audioThatFailsLeavesThePlayerUsable() {
        // Any setDataSource call for lesson1 now throws this IOException, so the first player
        // never prepares.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Address.IMAGE_NET + "media/lesson1.mp3"), new IOException("unreachable"));
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // This replaces lesson2's plain info from setUp with one that plays for 1000 ms and then
        // raises MEDIA_ERROR_UNKNOWN.
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Address.IMAGE_NET + "media/lesson2.mp3"), failing);
        CourseAudioPlayActivity unreachable = play(1, 10, 1);
        Wait.until(() -> "1.1 会计的概念".equals(title(unreachable)));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        // The loading dialog must be dismissed even though loading failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Play is tapped with no prepared player; the test only requires that the click does not
        // throw.
        unreachable.findViewById(R.id.audioPlay_playBtn).performClick();
        // Destroyed here because the next play() call overwrites controller.
        controller.pause().stop().destroy();

        // 2.1 fails while playing and moves on to 2.2, a document, which keeps the play button
        CourseAudioPlayActivity activity = play(1, 10, 6);
        Wait.until(() -> "2.1 原始凭证".equals(title(activity)));
        // Advancing the main looper by two seconds carries playback past the error scheduled at
        // 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(CourseAudioPlayActivity.audioMediaPlayer); // the failed player is let go
        activity.findViewById(R.id.audioPlay_playBtn).performClick();
    }

    @Test
    public void downloadOpensSelectScreenWhenFree() {
        CourseAudioPlayActivity activity = play(1, 10, 1);
        activity.findViewById(R.id.audioPlay_download).performClick();
        assertEquals(DownLoadSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidCourseRefusesUntilBought() {
        // Course 20 has not been bought by user 1 at this point, so the player refuses to play it.
        CourseAudioPlayActivity activity = play(1, 20, 1);
        Wait.until(() -> "请先购买该课程".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        activity.findViewById(R.id.audioPlay_download).performClick();
        assertEquals("请先购买", ShadowToast.getTextOfLatestToast());
        // A refused download must start no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();

        // After the purchase, the same user and lesson reach playback and the download screen.
        Backend.buy(1, 20);
        CourseAudioPlayActivity bought = play(1, 20, 1);
        Wait.until(() -> "1.1 财务管理目标".equals(title(bought)));
        bought.findViewById(R.id.audioPlay_download).performClick();
        assertEquals(DownLoadSelectActivity.class.getName(),
                shadowOf(bought).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareHandsTitleAndLinkToTheChooser() {
        CourseAudioPlayActivity activity = play(1, 10, 1);
        activity.findViewById(R.id.audioPlay_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("会计基础 全套课程", ((TextView) dialog.findViewById(R.id.share_title)).getText().toString());
        dialog.findViewById(R.id.share_button).performClick();
        // The chooser is started through the application, not the activity, so it is read from the
        // application's shadow.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is split on spaces, and its third word must be the course link.
        assertEquals(Address.HOST + "/course/10", send.getStringExtra(Intent.EXTRA_TEXT).split(" ")[2]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void commentsListAndAddForALoggedInUser() {
        // User id 0 opens the page logged out, which the comment screen checks only when a comment
        // is sent.
        CourseAudioPlayActivity activity = play(0, 10, 1);
        activity.findViewById(R.id.audioPlay_discuss).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // 1001 is the kpointId of lesson 1.1, passed on to the comment screen as nodeId.
        assertEquals(1001, intent.getIntExtra("nodeId", 0));
        CourseAudioComment loggedOut = Robolectric.buildActivity(CourseAudioComment.class, intent).setup().get();
        ((EditText) loggedOut.findViewById(R.id.comment_input)).setText("讲得清楚");
        loggedOut.findViewById(R.id.comment_send).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        // The id is written to the same preferences that CourseDetailsTest.build uses, so a
        // comment screen built after this runs as user 1.
        activity.getSharedPreferences("userId", Context.MODE_PRIVATE).edit().putInt("userId", 1).commit();
        // A new comment screen is built from the same intent so that it starts up with the
        // logged-in user.
        CourseAudioComment comments = Robolectric.buildActivity(CourseAudioComment.class, intent).setup().get();
        ListView list = (ListView) comments.findViewById(R.id.comment_list);
        // Checking both that the adapter is set and that it is empty ensures the first list answer
        // has arrived before the send, so the later count of 1 can only come from this comment.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().isEmpty());
        ((EditText) comments.findViewById(R.id.comment_input)).setText("讲得清楚");
        comments.findViewById(R.id.comment_send).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 1);
        // Each list item is a map, and the posted text is kept under "content".
        assertEquals("讲得清楚", ((Map<?, ?>) list.getAdapter().getItem(0)).get("content"));
    }
}

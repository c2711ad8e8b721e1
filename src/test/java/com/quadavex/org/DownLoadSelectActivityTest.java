/*
 * Exercises DownLoadSelectActivity, the lesson picker opened with a course's details, against the
 * Backend server. The tests cover which lessons can be queued, the refusal toasts, and how queued
 * lessons reach DownloadService, AudioDownloadService and the 96K chain. open fetches the course
 * details JSON over HTTP, parses it into a PublicEntity and passes it as the intent extra, then
 * clears the services started while binding. Lessons are addressed by group and child, which are
 * mapped to flat positions among the visible rows, so a group must be expanded before its children
 * can be tapped. A pick is confirmed by the lesson text turning blue once the backend has
 * answered.
 */
package com.quadavex.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quadavex.Wait;
import com.quadavex.audio.database.AudioDataSet;
import com.quadavex.audio.database.AudioDownloadService;
import com.quadavex.database.DataSet;
import com.quadavex.download268.database.OwnDataSet;
import com.quadavex.download268.database.OwnDownloadInfo;
import com.quadavex.entity.DownloadInfo;
import com.quadavex.entity.PublicEntity;
import com.quadavex.service.DownloadService;
import com.quadavex.utils.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DownLoadSelectActivityTest {
    private Application app;
    private DownLoadSelectActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private void open(int courseId, int userId) throws Exception {
        // A nonzero user id is saved before the request; with 0 nothing is written, so a
        // logged-out run relies on the preferences having been cleared first.
        if (userId != 0) {
            app.getSharedPreferences("userId", Context.MODE_PRIVATE).edit().putInt("userId", userId).commit();
        }
        try (InputStream in = new URL(Address.COURSE_DETAILS + "?currentCourseId=0&courseId=" + courseId
                + "&userId=" + userId).openStream()) {
            // The \A delimiter makes the scanner return the whole response as one token.
            PublicEntity entity = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), PublicEntity.class);
            Intent intent = new Intent(app, DownLoadSelectActivity.class).putExtra("publicEntity", entity);
            activity = Robolectric.buildActivity(DownLoadSelectActivity.class, intent).setup().get();
        }
        list = (ExpandableListView) activity.findViewById(R.id.download_expandablelist);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Clearing here means later nextService calls only see services started by the download
        // button.
        shadowOf(app).clearStartedServices();   // the two bindings
    }

    private TextView row(int group, int child) {
        // Converts group and child to a flat position, then subtracts the first visible position
        // to get the child view index, so the row must be on screen.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        return (TextView) list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.download_child_text);
    }

    /** Taps a lesson; a lesson that gets picked turns blue once the backend has answered. */
    private void tap(int group, int child, boolean waitPicked) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View v = list.getChildAt(flat - list.getFirstVisiblePosition());
        final TextView text = (TextView) v.findViewById(R.id.download_child_text);
        list.performItemClick(v, flat, list.getItemIdAtPosition(flat));
        if (waitPicked) {
            final int blue = app.getResources().getColor(R.color.Blue);
            Wait.until(() -> text.getCurrentTextColor() == blue);
        }
    }

    private void expand(int group) {
        // Tapping a group header toggles it, so calling this on an expanded group would collapse
        // it.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, group);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void expectToast(int group, int child, String message) {
        // Old toasts are cleared so the wait only matches a toast raised by this tap.
        ShadowToast.reset();
        tap(group, child, false);
        Wait.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Taps a package in the grid and waits until the reloaded list's first chapter has the given
     * name.
     */
    private void pickPackage(int position, String firstChapter) {
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(position), position, position);
        Wait.until(() -> firstChapter.equals(((com.quadavex.entity.EntityCourse) list.getExpandableListAdapter().getGroup(0)).getName()));
    }

    private Intent nextService(Class<?> type) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * True if any broadcast recorded on the application carries the action.
     */
    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void freeLessonsAreQueuedSavedAndDownloadedByTheServices() throws Exception {
        open(10, 1);
        assertEquals("1.1 会计的概念", row(0, 0).getText().toString());
        tap(0, 0, true);   // LOCAL audio
        tap(0, 1, true);   // CC video
        // Expanding group 1 redraws the list, and row 0,0 must still be blue afterwards.
        expand(1);   // the redraw keeps a queued lesson picked
        assertEquals(app.getResources().getColor(R.color.Blue), row(0, 0).getCurrentTextColor());
        activity.findViewById(R.id.download_button).performClick();
        // The download button finishes the activity once the picked lessons are queued.
        assertTrue(activity.isFinishing());

        // Video 1002 is saved under its chapter with a file path named after its id.
        DownloadInfo video = DataSet.getDownloadInfo("1002");
        assertEquals("第一章 总论", video.getParentName());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "268VideoDownload/1002.pcm").getPath(), video.getFilePath());
        // The video service is expected first and the audio service second, in the order they were
        // started.
        Intent videoService = nextService(DownloadService.class);
        assertEquals("1002", videoService.getStringExtra("title"));
        Intent audioService = nextService(AudioDownloadService.class);
        assertTrue(AudioDataSet.hasDownloadInfo("media/lesson1.mp3"));

        // The services are run by hand; the wait lasts until the video reaches STATUS_FINISHED and
        // the audio record reaches status 1.
        Robolectric.buildService(DownloadService.class, videoService).create().startCommand(0, 1);
        Robolectric.buildService(AudioDownloadService.class, audioService).create().startCommand(0, 1);
        Wait.until(() -> DataSet.getDownloadInfo("1002").getStatus() == DownloadService.STATUS_FINISHED && AudioDataSet.getDownloadInfos().get(0).getStatus() == 1);
        // Each downloaded file has the same length as its source under the backend files, the
        // video coming from lesson-low.mp4.
        assertEquals(new File("stubs/backend/files/media/lesson-low.mp4").length(), new File(video.getFilePath()).length());
        File mp3 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "268audiodownload/media_lesson1.mp3");
        assertEquals(new File("stubs/backend/files/media/lesson1.mp3").length(), mp3.length());
        Wait.until(() -> broadcast("demo.service.downloaded") && broadcast("audio_success"));
    }

    @Test
    public void refusals() throws Exception {
        // A record for video 1002 already exists, so tapping lesson 0,1 is refused; lesson 1,1 is
        // a DOC lesson and is refused as unsupported, and no service starts.
        DataSet.addDownloadInfo(new DownloadInfo(10, 101, 1002, "", "", "", "", "", "", 0, "", 100, new Date(), 0, ""));
        open(10, 1);
        expectToast(0, 1, "该视频已经下载过");
        expand(1);
        expectToast(1, 1, "该类型暂不支持下载");   // DOC
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void paidCourseAsksToBuyFirst() throws Exception {
        // Course 20 is paid: user 1 without a purchase is asked to buy, and after finishing and
        // clearing the preferences, user 0 is asked to log in and buy.
        open(20, 1);
        expectToast(0, 0, "请购买后下载");
        activity.finish();
        app.getSharedPreferences("userId", Context.MODE_PRIVATE).edit().clear().commit();
        open(20, 0);
        expectToast(0, 0, "请登录购买后下载");
    }

    @Test
    public void deselectedLessonLeavesTheOthersUnderTheirChapters() throws Exception {
        open(10, 1);
        // Lesson 1003 is picked before the package switch loads other chapters.
        tap(0, 2, true);   // 1.3, 96K audio, picked before the package switch
        pickPackage(1, "习题一");
        expand(0);
        expand(1);
        tap(0, 1, true);   // 习题一
        tap(1, 0, true);   // 习题二
        tap(0, 2, true);   // 习题一
        // Tapping a picked lesson again unpicks it.
        tap(0, 2, false);  // deselected again
        // Back in the first package, the earlier pick of 1003 still shows blue; one tap turns it
        // grey, and isPicked agrees.
        pickPackage(0, "第一章 总论");
        expand(0);
        assertEquals(app.getResources().getColor(R.color.Blue), row(0, 2).getCurrentTextColor());
        tap(0, 2, false);  // the lesson loaded anew is the queued one: one tap unpicks it
        final int grey = app.getResources().getColor(R.color.text_color_normal);
        Wait.until(() -> row(0, 2).getCurrentTextColor() == grey);
        assertFalse(activity.isPicked(1003));
        // Only videos 1102 and 1104 stay queued, each under the chapter it was picked in; 1003 is
        // not saved in the 96K table and 1103 is not saved either.
        activity.findViewById(R.id.download_button).performClick();
        assertTrue(activity.isFinishing());   // no 96K chain left to run
        assertFalse(OwnDataSet.hasDownloadInfo("1003"));
        assertEquals("习题一", DataSet.getDownloadInfo("1102").getParentName());
        assertEquals("习题二", DataSet.getDownloadInfo("1104").getParentName());
        assertFalse(DataSet.hasDownloadInfo("1103"));
    }

    @Test
    public void ninetySixKChainsSkipAFailedAddressAndCloseWhenDrained() throws Exception {
        // Three 96K lessons are queued in the first package and one more, whose id the video host
        // does not know, after switching to the second.
        open(10, 1);
        tap(0, 2, true);   // 96K audio, 第一章
        tap(0, 3, true);   // 96K video, 第一章
        expand(1);
        tap(1, 2, true);   // 96K audio, 第二章
        pickPackage(1, "习题一");
        expand(1);
        tap(1, 1, true);   // 96K video whose id the video host does not know
        activity.findViewById(R.id.download_button).performClick();
        // The activity finishes only after the chain has drained, so the test waits for it.
        Wait.until(() -> activity.isFinishing());
        Map<String, String> chapters = new HashMap<String, String>();
        for (OwnDownloadInfo info : OwnDataSet.getDownloadInfos()) {
            chapters.put(info.getVideoId(), info.getParentName());
        }
        assertEquals("第一章 总论", chapters.get("1003"));
        assertEquals("第一章 总论", chapters.get("1004"));
        assertEquals("第二章 会计凭证", chapters.get("1007"));
        // Only the three known lessons are saved, each with its chapter, and the chain still ends
        // with the download96k broadcast.
        assertEquals(3, chapters.size());
        assertTrue(broadcast("download96k"));
    }
}

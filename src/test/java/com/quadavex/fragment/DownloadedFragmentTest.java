/*
 * Drives MainActivity's downloaded list under Robolectric. It seeds the video and audio download
 * tables, then checks what the list shows, which player a row tap opens, and that the swipe menu
 * and the long-press menu each delete both the record and its file. Every test opens the activity
 * through start, which stores the controller that tearDown later pauses, stops and destroys.
 * Records are added either before start, so the first load sees them, or after it and followed by
 * the downloaded broadcast, which makes the list reload.
 */
package com.quadavex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavex.audio.CourseAudioPlayDownloadActivity;
import com.quadavex.audio.database.AudioDataSet;
import com.quadavex.audio.database.AudioDownloadInfo;
import com.quadavex.database.DataSet;
import com.quadavex.entity.DownloadInfo;
import com.quadavex.org.MainActivity;
import com.quadavex.org.MediaPlayActivity;
import com.quadavex.org.R;
import com.quadavex.service.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadedFragmentTest {

    /**
     * Set by start and used by tearDown, so each test must open the activity through start.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Builds an audio record whose name equals its URL; parentId groups audios into a chapter, and
     * the first test shows status 1 rows being listed and a status 0 row being left out.
     */
    static AudioDownloadInfo audio(String url, int parentId, int status) {
        AudioDownloadInfo info = new AudioDownloadInfo();
        info.setUrl(url);
        info.setAudioName(url);
        info.setParentId(parentId);
        info.setStatus(status);
        return info;
    }

    /**
     * Builds a video record under course 10 whose path ends in the video id, so a test can check
     * the exact path handed to the player.
     */
    private static DownloadInfo video(int videoId, int status) {
        return new DownloadInfo(10, 100, videoId, "课程", "", "第一章", "视频" + videoId, "", "", 100, "",
                status, new Date(), 1, "/sdcard/268VideoDownload/" + videoId + ".pcm");
    }

    /**
     * Creates an empty file, making its directory first; the assertion fails the test if the file
     * already existed.
     */
    private static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    /**
     * Runs MainActivity through setup and drains the main looper so posted work such as the first
     * list load completes before the list is returned.
     */
    private ListView start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) controller.get().findViewById(R.id.downloaded_listview);
    }

    @Test
    public void finishedVideosThenAudiosOpenTheirPlayers() {
        ListView list = start();
        MainActivity main = controller.get();
        TextView edit = (TextView) main.findViewById(R.id.edit_text);
        assertEquals(View.GONE, edit.getVisibility());

        DataSet.addDownloadInfo(video(7, DownloadService.STATUS_FINISHED));
        DataSet.addDownloadInfo(video(8, 100));
        AudioDataSet.addDownloadInfo(audio("media/lesson1.mp3", 100, 1));
        AudioDataSet.addDownloadInfo(audio("media/lesson2.mp3", 101, 1));
        AudioDataSet.addDownloadInfo(audio("media/lesson3.mp3", 100, 0));
        AudioDataSet.addDownloadInfo(audio("media/lesson4.mp3", 100, 1));
        // The broadcast makes the list reload from both tables; idling the looper lets that reload
        // finish before the asserts.
        main.sendBroadcast(new Intent("demo.service.downloaded"));
        shadowOf(Looper.getMainLooper()).idle();

        // Four rows: video 7 plus lesson1, lesson2 and lesson4, while video 8 (status 100) and
        // lesson3 (status 0) are not counted; the edit control, hidden while the list was empty,
        // now shows.
        assertEquals(4, list.getCount());
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Videos come before audios, so row 0 is video 7.
        assertEquals(7, ((DownloadInfo) list.getItemAtPosition(0)).getVideoId());

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/sdcard/268VideoDownload/7.pcm", intent.getStringExtra("path"));

        // The order of the audio rows is not pinned, so the loop searches from row 1 for lesson4's
        // row.
        int row = 1;
        while (!"media/lesson4.mp3".equals(((AudioDownloadInfo) list.getItemAtPosition(row)).getUrl())) {
            row++;
        }
        list.performItemClick(null, row, row);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseAudioPlayDownloadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("mp3", intent.getStringExtra("temp"));
        assertEquals("media/lesson4.mp3", intent.getStringExtra("url"));
        List<?> chapter = (List<?>) intent.getSerializableExtra("audioList");
        // The list passed on holds lesson4's chapter: lessons 1 and 4 share parent 100 with status
        // 1, lesson3 in that parent has status 0 and lesson2 is in parent 101, so the size is 2.
        assertEquals(2, chapter.size());
    }

    @Test
    public void swipeMenuAndLongPressDeleteRecordAndFile() throws Exception {
        // Both records and their files exist before start, so the first load lists two rows; the
        // audio file name is the URL with its slash replaced by an underscore.
        DataSet.addDownloadInfo(video(7, DownloadService.STATUS_FINISHED));
        File videoFile = file(new File(Environment.getExternalStorageDirectory(), "268VideoDownload"), "7.pcm");
        AudioDataSet.addDownloadInfo(audio("media/lesson1.mp3", 100, 1));
        File audioFile = file(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "268audiodownload"), "media_lesson1.mp3");
        ListView list = start();
        assertEquals(2, list.getChildCount());

        // swipe the video row left, then tap the revealed "删除"
        View row = list.getChildAt(0);
        // Touches run at the row's vertical middle near the list's right edge; dragging 280 pixels
        // left opens the swipe menu, shown by the row's positive scrollX.
        float y = row.getTop() + row.getHeight() / 2f;
        float right = list.getWidth() - 5;
        touch(list, MotionEvent.ACTION_DOWN, right - 20, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 150, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 300, y);
        touch(list, MotionEvent.ACTION_UP, right - 300, y);
        assertTrue(row.getScrollX() > 0);
        // A tap at the far right edge lands on the revealed delete button.
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DataSet.hasDownloadInfo("7"));
        assertFalse(videoFile.exists());
        assertEquals(1, list.getCount());

        // the audio row left: its context menu deletes it too
        list.getChildAt(0).performLongClick();
        // The long press opens a dialog whose first item deletes the row; afterwards the list is
        // empty and the empty layout shows.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AudioDataSet.hasDownloadInfo("media/lesson1.mp3"));
        assertFalse(audioFile.exists());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.null_layout).getVisibility());
    }

    /**
     * Sends one touch with the given action at x, y, recycles it and idles the looper, so work the
     * gesture posts runs before the next event.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Runs CourseAudioPlayDownloadActivity under Robolectric for chapters of local MP3s and for a 96K
 * file. The MP3s are copied into 268audiodownload under the pictures directory, and
 * ShadowMediaPlayer is given each file's duration or failure, so advancing the main looper's clock
 * plays tracks to their end. The tests check the activity's static audioMediaPlayer, the title,
 * the toasts and the VideoView's path. Together they cover track order, stopping at the chapter's
 * ends, recovery from load and playback errors, and 96K audio served from localhost.
 */
package com.quadavex.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.quadavex.Wait;
import com.quadavex.audio.database.AudioDownloadInfo;
import com.quadavex.download268.database.OwnDownloadInfo;
import com.quadavex.org.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CourseAudioPlayDownloadActivityTest {

    /**
     * Set by start; tearDown uses it after each test, so every test must call start.
     */
    private ActivityController<CourseAudioPlayDownloadActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Creates dir if needed and copies a file from stubs/backend/files/media into it under a new
     * name. Files.copy throws if the target already exists.
     */
    private static File copy(File dir, String name, String media) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.copy(Paths.get("stubs/backend/files/media", media), file.toPath());
        return file;
    }

    private CourseAudioPlayDownloadActivity start(Intent intent) {
        // Setting the class on the caller's intent keeps its extras, such as url, temp and the
        // list.
        intent.setClass(RuntimeEnvironment.getApplication(), CourseAudioPlayDownloadActivity.class);
        controller = Robolectric.buildActivity(CourseAudioPlayDownloadActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void playsLocalMp3sOfTheChapterAndStopsAtItsEnds() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "268audiodownload");
        ArrayList<AudioDownloadInfo> chapter = new ArrayList<>();
        String[] paths = new String[2];
        for (int i = 1; i <= 2; i++) {
            AudioDownloadInfo info = new AudioDownloadInfo();
            info.setUrl("media/lesson" + i + ".mp3");
            info.setAudioName("音频" + i);
            chapter.add(info);
            // Each file is stored as the activity looks for it, so the url media/lesson1.mp3 is
            // saved as media_lesson1.mp3.
            paths[i - 1] = copy(dir, "media_lesson" + i + ".mp3", "lesson" + i + ".mp3").getPath();
            // Each track is declared 60000 ms long with no preparation delay, so idling for 61
            // seconds passes its end.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paths[i - 1]), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // temp "mp3" plays local files, and audioList gives the chapter's tracks in play order.
        CourseAudioPlayDownloadActivity activity = start(new Intent().putExtra("url", "media/lesson1.mp3")
                .putExtra("temp", "mp3").putExtra("audioList", chapter));
        TextView title = (TextView) activity.findViewById(R.id.audioPlay_title);
        assertEquals("音频1", title.getText().toString());
        assertEquals(DataSource.toDataSource(paths[0]), shadowOf(CourseAudioPlayDownloadActivity.audioMediaPlayer).getDataSource());
        assertTrue(CourseAudioPlayDownloadActivity.audioMediaPlayer.isPlaying());

        activity.findViewById(R.id.audioPlay_playlast).performClick();
        // On the first track, the previous button only shows a toast.
        assertEquals("该课程下本章节没有上一曲", ShadowToast.getTextOfLatestToast());

        // the end of the first track plays the next one; the end of the last one stops
        MediaPlayer first = CourseAudioPlayDownloadActivity.audioMediaPlayer;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("音频2", title.getText().toString());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(DataSource.toDataSource(paths[1]), shadowOf(CourseAudioPlayDownloadActivity.audioMediaPlayer).getDataSource());
        activity.findViewById(R.id.audioPlay_playnext).performClick();
        assertEquals("该课程下本章节没有下一曲", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // When the last track ends, playback stops with a toast instead of wrapping around to the
        // first track.
        assertEquals("当前课程下本章节没有可播放音频", ShadowToast.getTextOfLatestToast());
        assertFalse(CourseAudioPlayDownloadActivity.audioMediaPlayer.isPlaying());
    }

    @Test
    public void missingOrFailingMp3LeavesTheScreenUsable() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "268audiodownload");
        ArrayList<AudioDownloadInfo> chapter = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            AudioDownloadInfo info = new AudioDownloadInfo();
            info.setUrl("media/lesson" + i + ".mp3");
            info.setAudioName("音频" + i);
            chapter.add(info);
        }
        // Track 1 has no file, so setting it as the source throws. Track 2 exists but raises an
        // unknown error 1000 ms into playback.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(dir, "media_lesson1.mp3").getPath()), new IOException("missing"));
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(60000, 0);
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy(dir, "media_lesson2.mp3", "lesson2.mp3").getPath()), failing);
        CourseAudioPlayDownloadActivity activity = start(new Intent().putExtra("url", "media/lesson1.mp3")
                .putExtra("temp", "mp3").putExtra("audioList", chapter));
        // The load failure ends in a toast, and the play button can still be pressed afterwards.
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.audioPlay_playBtn).performClick();

        // the last track fails while playing: it stops there
        activity.findViewById(R.id.audioPlay_playnext).performClick();
        // Two seconds passes the error at 1000 ms, so the failing last track stops playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("当前课程下本章节没有可播放音频", ShadowToast.getTextOfLatestToast());
        // The player that failed is set to null rather than kept.
        assertNull(CourseAudioPlayDownloadActivity.audioMediaPlayer); // the failed player is let go
        activity.findViewById(R.id.audioPlay_playBtn).performClick();
    }

    @Test
    public void plays96kFileThroughMediaServer() throws Exception {
        // A 96K file is read from koo96 on external storage under the last segment of its URL.
        File file = copy(new File(Environment.getExternalStorageDirectory(), "koo96"), "lesson-audio.96k", "lesson-audio.96k");
        ArrayList<OwnDownloadInfo> chapter = new ArrayList<>();
        chapter.add(new OwnDownloadInfo("http://app.example/media/lesson-audio.96k", "音频一", 1, 0, "课程",
                "images/course10.png", "第一章", "96K", "0.01M", "", "老师", 3, 100, "41"));
        // temp "96k" with the ownDownloadInfo list routes playback through the VideoView.
        CourseAudioPlayDownloadActivity activity = start(new Intent().putExtra("url", chapter.get(0).getUrl())
                .putExtra("temp", "96k").putExtra("ownDownloadInfo", chapter));
        VideoView video = (VideoView) activity.findViewById(R.id.audioPlay_videoView);
        // The path is set after MediaServer answers from another thread, hence the wait.
        Wait.until(() -> shadowOf(video).getVideoPath() != null);
        assertTrue(shadowOf(video).getVideoPath().startsWith("http://localhost:"));
        // Reading the localhost URL must return exactly the copied file's bytes.
        try (InputStream in = new URL(shadowOf(video).getVideoPath()).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
        activity.findViewById(R.id.audioPlay_playnext).performClick();
        // A single-item chapter has no next track, so the next button only shows a toast.
        assertEquals("该课程下本章节没有下一曲", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Follows one download from the downloading tab to playback. A local HttpServer trickles the file
 * while a CountDownLatch stays closed; the test starts the download through Downloader, pauses and
 * resumes it from the list row, and opens the gate only after the pause is confirmed, so the
 * resumed request gets the rest at once. The finished entry is then played from the downloaded
 * tab, and the player's video path is read back and compared with the served bytes. tearDown
 * closes both activities, pauses all transfers and stops the server.
 */
package com.quadavex.download268;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvelia.sdk.Downloader;
import com.quadavex.Wait;
import com.quadavex.download268.database.OwnDataSet;
import com.quadavex.download268.database.OwnDownloadInfo;
import com.quadavex.org.MainActivity;
import com.quadavex.org.MediaPlayActivity;
import com.quadavex.org.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class Downloads268Test {

    private HttpServer server;
    /**
     * While the count is 1 the server trickles the file; countDown drops it to 0 and the handler
     * sends everything left in one write.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private ActivityController<?> main, player;

    @After
    public void tearDown() {
        // The player is closed before the main screen that launched it.
        for (ActivityController<?> c : new ActivityController<?>[] {player, main}) {
            if (c != null) {
                c.pause().stop().destroy();
            }
        }
        // Transfers are paused before the server stops, so no download is left running against a
        // closed port.
        Downloader.pauseAll();
        server.stop(0);
    }

    /** Serves the stand-in's 96K video: a trickle of 64 bytes per 50 ms until the test opens the gate. */
    private String gatedServer(byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The full length is sent up front, so a client cut off partway receives less than the
            // declared length.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                int sent = 0;
                // The loop always leaves more than 64 bytes for the final write; for a 200-byte
                // body it sends 0, 64 and 128, stopping at 192, and the last write carries the
                // remaining 8.
                for (; gate.getCount() > 0 && sent < body.length - 64; sent += 64) {
                    out.write(body, sent, 64);
                    out.flush();
                    Thread.sleep(50);
                }
                out.write(body, sent, body.length - sent);
            } catch (Exception closed) {
                // the client paused
            }
        });
        // With a thread pool, a resumed request can be served while the handler for the paused one
        // is still sleeping.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/media/lesson-high.96k";
    }

    private static String rowText(ListView list, int id) {
        View row = list.getChildAt(0);
        // Returns an empty string until the list has laid out its first row, so Wait.until can
        // poll before then.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadShowsProgressPausesAndMovesToDownloadedTab() throws Exception {
        byte[] body = Files.readAllBytes(Paths.get("stubs/backend/files/media/lesson-high.96k"));
        String url = gatedServer(body);
        OwnDataSet.addDownloadInfo(new OwnDownloadInfo(url, "视频一", 0, 0, "课程", "images/course10.png", "第一章",
                "96KVideo", "", "", "老师", 0, 100, "31"));

        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = (MainActivity) main.get();
        activity.findViewById(R.id.tab_download268).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.downloading_linear).performClick();
        ListView downloading = (ListView) activity.findViewById(R.id.downloading_listview);
        Downloader.start(url);
        Wait.until(() -> rowText(downloading, R.id.downloading_progress).endsWith("%"));
        // The total shown after the slash comes from the body's size, given in megabytes to two
        // places.
        assertTrue(rowText(downloading, R.id.downloading_progressText).endsWith("/0.02M"));

        // Tapping the row of a running download pauses it.
        downloading.performItemClick(downloading.getChildAt(0), 0, 0);
        assertEquals("已暂停", rowText(downloading, R.id.downloading_progress));
        // The gate opens only after the pause is confirmed, so the first request cannot finish the
        // file by itself.
        Wait.until(() -> Downloader.getDownloadInfo(url).getStatus() == Downloader.Status.DOWNLOAD_PAUSED);
        gate.countDown();

        downloading.performItemClick(downloading.getChildAt(0), 0, 0);
        // Tapping again resumes; status 1 is what the test waits for before treating the file as
        // finished with its full size.
        Wait.until(() -> OwnDataSet.getDownloadInfos().get(0).getStatus() == 1);
        assertEquals("0.02M", OwnDataSet.getDownloadInfos().get(0).getOverallprogress());

        activity.findViewById(R.id.download_linear).performClick();
        // the "我的下载" tab holds a list with the same id
        ListView downloaded = (ListView) Downloads268Fragment.getInstance().getView().findViewById(R.id.downloaded_listview);
        Wait.until(() -> downloaded.getCount() == 1 && "0.02M".equals(rowText(downloaded, R.id.downloading_progressText)));
        downloaded.performItemClick(downloaded.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("视频一", intent.getStringExtra("name"));

        // the player reaches the downloaded file through the local media server
        player = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup();
        VideoView video = (VideoView) player.get().findViewById(R.id.media_videoView);
        Wait.until(() -> shadowOf(video).getVideoPath() != null);
        assertTrue(video.isPlaying());
        try (InputStream in = new URL(shadowOf(video).getVideoPath()).openStream()) {
            assertTrue(Arrays.equals(body, readAll(in)));
        }
        player.get().findViewById(R.id.media_playBtn).performClick();
        // Tapping the play button while the video plays pauses it.
        assertTrue(!video.isPlaying());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops at the first read that returns no bytes, which for a stream with a non-empty
        // buffer means end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

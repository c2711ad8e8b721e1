/*
 * Exercises Downloader against the local Backend in four cases: resolving ids or plain URLs per
 * channel, a full download into koo96 on external storage, a file the backend lacks, and pause,
 * resume and delete against a socket server written inside the test. Answers arrive from other
 * threads, so each step polls with Wait.until while the main looper runs. All tests go through
 * Downloader's one static status listener, and the @After method clears it so that no listener
 * outlives its test.
 */
package com.calvelia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.quadavex.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.Backend;

/** Downloader as DownLoadSelectActivity and the 96K download lists use it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    /**
     * Also used by MediaServerTest. The backend's data holds a video entry under this key.
     */
    static final String ID = "0123456789abcdef0123456789abcdef";

    /**
     * Statuses in the order the listener reports them. Tests read the first entry and search the
     * list for later ones.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @After
    public void unregister() {
        // Without this, a finished test's lambda would keep recording into its own list while the
        // next test runs.
        Downloader.setDownloadStatusListener(null);
    }

    /**
     * Blocks until Downloader.prepare answers, then returns the resolved URL or the literal
     * "failure". The one-element array lets the anonymous listener store a result that the waiting
     * lambda can read.
     */
    static String prepare(String value, int channel) {
        final String[] result = new String[1];
        Downloader.prepare(value, channel, new Downloader.OnPrepareEventListener() {
            public void onSuccess(String url) {
                result[0] = url;
            }

            public void onFailure() {
                result[0] = "failure";
            }
        });
        // Polling for non-null works because both callbacks store a non-null value. If neither
        // callback ever runs, the wait ends in Wait's timeout.
        Wait.until(() -> result[0] != null);
        return result[0];
    }

    /**
     * Scans Downloader's list for the entry with this URL. Returns null when the URL was never
     * started or has been deleted.
     */
    private static Downloader.DownloadInfo listed(String url) {
        for (Downloader.DownloadInfo info : Downloader.getAllDownloadInfo()) {
            if (info.getUrl().equals(url)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void prepareResolvesPlainUrlsAndVideoIdsPerChannel() {
        // Backend.start returns the server whose data holds the expected URL for each quality of
        // ID.
        JSONObject video = Backend.start().getData().getJSONObject("videos").getJSONObject(ID);
        // A value that is already a URL comes back unchanged. An id maps channel 1 to the low URL,
        // channel 2 to the high URL and channel 3 to the audio URL.
        assertEquals("http://app.example/media/x.96k", prepare("http://app.example/media/x.96k", 3));
        assertEquals(video.getString("96k_low_url"), prepare(ID, 1));
        assertEquals(video.getString("96k_high_url"), prepare(ID, 2));
        assertEquals(video.getString("96k_audio_url"), prepare(ID, 3));
        // an id the backend does not know: the error body has no URL
        assertEquals("failure", prepare("ffffffffffffffffffffffffffffffff", 3));
    }

    @Test
    public void downloadCompletesIntoKoo96() throws Exception {
        Backend.start();
        Downloader.setDownloadStatusListener(info -> statuses.add(info.getStatus()));
        // Channel 3 resolves the id to its audio URL, which is then downloaded.
        String url = prepare(ID, 3);
        Downloader.start(url);
        Wait.until(() -> statuses.contains(Downloader.Status.DOWNLOAD_COMPLETED));
        // Waiting must be reported first, and downloading must appear somewhere before completion.
        assertEquals(Integer.valueOf(Downloader.Status.DOWNLOAD_WAITING), statuses.get(0));
        assertTrue(statuses.toString(), statuses.contains(Downloader.Status.DOWNLOAD_DOWNLOADING));

        // The expected bytes come from the backend's files directory under the URL's path; for
        // example, /media/x.96k reads files/media/x.96k.
        byte[] expected = Files.readAllBytes(new File(Backend.get().getDir(), "files" + new URL(url).getPath()).toPath());
        String folder = Environment.getExternalStorageDirectory() + "/koo96/";
        // The download is saved under the last segment of the URL.
        File local = new File(folder + url.substring(url.lastIndexOf('/') + 1));
        assertArrayEquals(expected, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void missingFileEndsInError() {
        Backend.start();
        List<Integer> replaced = new ArrayList<>();
        Downloader.setDownloadStatusListener(info -> replaced.add(info.getStatus()));
        // Setting a second listener must replace the first rather than add to it, which the empty
        // check at the end proves.
        Downloader.setDownloadStatusListener(info -> statuses.add(info.getStatus()));
        Downloader.start("http://app.example/media/missing.96k");
        Wait.until(() -> statuses.contains(Downloader.Status.DOWNLOAD_ERROR));
        // The failed entry stays in the list with the error status rather than being removed.
        assertEquals(Downloader.Status.DOWNLOAD_ERROR, listed("http://app.example/media/missing.96k").getStatus());
        assertTrue(replaced.isEmpty()); // a replaced listener hears nothing more
    }

    /** A server of the test's own that holds the first answer half-way until the pause, then hangs up. */
    @Test
    public void pauseResumesAndDeleteRemovesFile() throws Exception {
        // Fills 40000 bytes with a varying pattern, so a misplaced range or a repeated half fails
        // the byte comparison.
        final byte[] body = new byte[40000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        final int half = body.length / 2;
        // Port 0 picks any free port, and binding to localhost keeps the server local.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("localhost"));
        // Released only after the test calls pause, so the first connection stays open with
        // exactly half the body sent.
        final CountDownLatch pausing = new CountDownLatch(1);
        new Thread(() -> {
            try (ServerSocket s = server) {
                // The first request gets a 200 that declares the full length but carries only half
                // the bytes. The socket closes once the pause is signalled.
                try (Socket first = s.accept()) {
                    head(first.getInputStream());
                    OutputStream out = first.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
                    out.write(body, 0, half);
                    out.flush();
                    pausing.await();
                }
                try (Socket second = s.accept()) {
                    head(second.getInputStream());
                    OutputStream out = second.getOutputStream();
                    // The resumed request gets a 206 for the second half, here with the header
                    // "Content-Range: bytes 20000-39999/40000".
                    out.write(("HTTP/1.1 206 Partial Content\r\nContent-Length: " + (body.length - half)
                            + "\r\nContent-Range: bytes " + half + "-" + (body.length - 1) + "/" + body.length
                            + "\r\n\r\n").getBytes());
                    out.write(body, half, body.length - half);
                }
            } catch (Exception ignored) {
            }
        }).start();
        String url = "http://localhost:" + server.getLocalPort() + "/part/lesson.96k";
        Downloader.setDownloadStatusListener(info -> statuses.add(info.getStatus()));

        Downloader.start(url);
        // Pausing only once the downloaded size equals half makes the file length after the pause
        // exact.
        Wait.until(() -> listed(url) != null && listed(url).getDownloadedSize() == half);
        Downloader.pause(url);
        // countDown comes after pause, so the server hangs up only once Downloader has been told
        // to stop.
        pausing.countDown();
        Wait.until(() -> statuses.contains(Downloader.Status.DOWNLOAD_PAUSED));
        File file = new File(listed(url).getFilePath());
        // The partial file keeps exactly the first half, which the resume then appends to.
        assertEquals(half, file.length());
        assertEquals(Downloader.Status.DOWNLOAD_PAUSED, listed(url).getStatus());

        // Calling start again on a paused URL resumes from the size already saved.
        Downloader.start(url);
        Wait.until(() -> statuses.contains(Downloader.Status.DOWNLOAD_COMPLETED));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        // The array starts as null so that Wait can tell "no answer yet" apart from a false
        // result.
        final Boolean[] deleted = new Boolean[1];
        Downloader.delete(url, (info, success) -> deleted[0] = success);
        Wait.until(() -> deleted[0] != null);
        assertTrue(deleted[0]);
        // Delete must remove both the file and the list entry.
        assertFalse(file.exists());
        assertEquals(null, listed(url));
    }

    /**
     * Reads one byte at a time up to the blank line that ends the HTTP headers, so nothing past
     * the headers is consumed.
     */
    private static String head(InputStream in) throws Exception {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            head.append((char) in.read());
        }
        return head.toString();
    }
}

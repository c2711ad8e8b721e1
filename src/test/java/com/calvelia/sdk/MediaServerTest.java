/*
 * Checks that MediaServer.prepare on channel 3 turns either a local file path or a video id into a
 * localhost URL whose content matches the source file. Each answer arrives from another thread, so
 * prepare waits with Wait.until, and the server is released after both checks.
 */
package com.calvelia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.quadavex.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.Backend;

/** MediaServer as both audio players call it (channel 3), served by the native replacement. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

    /**
     * Returns the URL given to onSuccess, or "failure" when onFailure runs.
     */
    private static String prepare(String value) {
        final String[] result = new String[1];
        MediaServer.prepare(value, 3, new MediaServer.OnPrepareEventListener() {
            public void onSuccess(String url) {
                result[0] = url;
            }

            public void onFailure() {
                result[0] = "failure";
            }
        });
        Wait.until(() -> result[0] != null);
        return result[0];
    }

    /**
     * Reads the whole response body through a plain URL connection into one byte array.
     */
    private static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void localFileAndVideoIdAreServedThroughTheLocalServer() throws Exception {
        File media = new File(Backend.start().getDir(), "files/media");
        File local = new File(media, "lesson-audio.96k").getAbsoluteFile();
        // A local file is handed back as an HTTP URL on localhost, not as its file path.
        String url = prepare(local.getPath());
        assertTrue(url, url.startsWith("http://localhost:"));
        assertArrayEquals(Files.readAllBytes(local.toPath()), fetch(url));

        // an id: its audio URL is proxied, the local server redirects to the stand-in
        String audio = Backend.get().getData().getJSONObject("videos").getJSONObject(DownloaderTest.ID)
                .getString("96k_audio_url");
        // For an id, the bytes served must equal the backend file named by the last segment of the
        // id's audio URL.
        url = prepare(DownloaderTest.ID);
        assertTrue(url, url.startsWith("http://localhost:"));
        assertArrayEquals(Files.readAllBytes(new File(media, audio.substring(audio.lastIndexOf('/') + 1)).toPath()),
                fetch(url));
        // Shuts MediaServer down once both files have been fetched.
        MediaServer.release();
    }
}

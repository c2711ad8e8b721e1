/*
 * Resolves a video reference and reports the result only through messages to the caller's Handler.
 * Any value that is not a 32-character id is sent straight back as what=1. An id is answered from
 * a static cache or fetched over HTTP, and its JSON arrives as what=2. Failures send an empty
 * what=0 message.
 */
package com.calvelia.sdk;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

final class Helper {
    private Helper() {
    }

    /**
     * Keyed by the raw id; an entry is removed only when sending its cached value throws.
     */
    private static HashMap<String, JSONObject> urlCache = new HashMap<>();

    static void getURL(final String url, final Handler handler) {
        // A file path, for example, fails this test and is returned unchanged.
        if (!isEncryptUrl(url)) {
            final Message message = new Message();
            message.what = 1;
            message.obj = url;
            handler.sendMessage(message);
            return;
        }

        if (urlCache.containsKey(url)) {
            try {
                final Message message = new Message();
                message.what = 2;
                message.obj = urlCache.get(url);
                handler.sendMessage(message);

                return;
            } catch (Exception ignored) {
                urlCache.remove(url);
            }
        }

        // The id is appended unencoded, and isEncryptUrl has already limited it to digits and
        // lower-case letters.
        final String queryUrl = "http://video.example/common/getVideoInfo?videoId=" + url;
        HttpGetAsync.execute(queryUrl, new HttpGetAsync.ResponseEventListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    final Message message = new Message();
                    message.what = 2;
                    message.obj = response;
                    handler.sendMessage(message);

                    // Caching happens after sending, so a throw while sending skips the cache and
                    // reports what=0.
                    urlCache.put(url, response);
                } catch (Exception ignored) {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure() {
                handler.sendEmptyMessage(0);
            }
        });
    }

    static boolean isEncryptFile(String fileName) {
        // For example, "/sdcard/a.96k" is true and the relative "a.96k" is false.
        return fileName.startsWith("/") && fileName.endsWith(".96k");
    }

    // An encrypted video id is exactly 32 characters of digits and lower-case letters.
    static boolean isEncryptUrl(String url) {
        if (url.length() == 32) {
            for (int index = 0; index < url.length(); index++) {
                char target = url.charAt(index);
                // Upper-case letters fail here, so a 32-character id containing 'A' is rejected.
                if ((target < '0' || target > '9') && (target < 'a' || target > 'z')) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
}

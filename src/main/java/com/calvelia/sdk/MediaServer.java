/*
 * Turns a media reference into a URL for a listener, with a native local server whose port goes
 * into localhost URLs. prepare creates the single shared instance on first use, starts the server
 * if it is stopped, and builds a Handler whose callback chooses the URL by message code. Values
 * Helper.isEncryptFile accepts go straight to that handler as code 3; others are passed with it to
 * Helper.getURL. release stops the server but keeps the instance, so a later prepare restarts it.
 */
package com.calvelia.sdk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public final class MediaServer {

    static {
        System.loadLibrary("mediaserver");
    }

    private static MediaServer instance = null;

    native long nativeStart();

    native int nativePort(long handle);

    native void nativeStop(long handle);

    static native String nativeURLEncode(String source);

    static native void freeString(String str);

    public static synchronized void prepare(String value, int channel, final OnPrepareEventListener listener) {
        if (instance == null) {
            instance = new MediaServer();
        }

        instance.begin();

        // The Handler binds to the calling thread's Looper, so prepare must run on a Looper thread
        // and callbacks arrive on it.
        Handler handler = _prepare(listener, channel);

        if (Helper.isEncryptFile(value)) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = value;
            handler.sendMessage(msg);
        } else {
            Helper.getURL(value, handler);
        }
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.end();
        }
    }

    /**
     * Native server handle; 0 means not running, so begin and end are both idempotent.
     */
    private long handle = 0;

    private boolean begin() {
        if (handle == 0) {
            handle = nativeStart();
        }
        return handle != 0;
    }

    private void end() {
        if (handle != 0) {
            nativeStop(handle);
            handle = 0;
        }
    }

    private int port() {
        return handle != 0 ? nativePort(handle) : 0;
    }

    private static Handler _prepare(final OnPrepareEventListener listener, final int channel) {
        return new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Code 1 carries a ready URL, 2 a JSON object holding URLs, 3 a local path; any
                // other code means failure.
                switch (msg.what) {
                    case 1:
                        if (listener != null) {
                            listener.onSuccess((String) msg.obj);
                        }
                        break;
                    case 2:
                        try {
                            if (listener != null) {
                                String url;

                                // Channel 1 picks the low video URL, 2 the high one, and anything
                                // else serves the 96k audio URL through the local server.
                                switch (channel) {
                                    case 1:
                                        url =
                                                ((JSONObject) msg.obj).getString("video_low_url");
                                        break;
                                    case 2:
                                        url =
                                                ((JSONObject) msg.obj).getString("video_high_url");
                                        break;
                                    default:
                                        String audioUrl =
                                                ((JSONObject) msg.obj).getString("96k_audio_url");
                                        String encodedAudioUrl = MediaServer.nativeURLEncode(audioUrl);
                                        url =
                                                String.format("http://localhost:%d/%s", MediaServer.instance.port(),
                                                        encodedAudioUrl);
                                        // Freed only after the encoded text is built into url.
                                        MediaServer.freeString(encodedAudioUrl);
                                        break;
                                }

                                listener.onSuccess(url);
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }
                        break;
                    case 3:
                        // The path is encoded and served from the local server, the same way as
                        // the audio URL.
                        String encodedPath = MediaServer.nativeURLEncode((String) msg.obj);
                        String url = String.format("http://localhost:%d/%s", MediaServer.instance.port(), encodedPath);
                        MediaServer.freeString(encodedPath);
                        if (listener != null) {
                            listener.onSuccess(url);
                        }
                        break;
                    default:
                        if (listener != null) {
                            listener.onFailure();
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run too, which does nothing
                // by default here.
                return false;
            }
        });
    }

    public interface OnPrepareEventListener {
        void onSuccess(String value);

        void onFailure();
    }
}

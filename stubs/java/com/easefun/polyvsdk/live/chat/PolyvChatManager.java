/*
 * Stand-in of the live SDK's chat client (the chat server cannot be had here). Logging in to a
 * room reads the room's slide events from the backend stand-in's event feed
 * (http://api.polyv.net/live/v2/chat/events) and hands each, in order, to the PPT data listener on
 * the connection's thread, then keeps reading the events the teacher's side adds there. No chat
 * messages, no users.
 */
package com.easefun.polyvsdk.live.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PolyvChatManager {
    private static final String EVENTS_URL = "http://api.polyv.net/live/v2/chat/events?roomId=%s&from=%d";
    private static final long POLL_INTERVAL = 300;
    private static final long LOGIN_DELAY = 300;

    public interface PPTDataListener {
        void onData(String roomId, String event, String message);
    }

    private volatile PPTDataListener pptDataListener;
    private String roomId;
    private Thread connection;

    public void setPptDataListener(PPTDataListener listener) {
        this.pptDataListener = listener;
    }

    /**
     * Keeps the room to log in to later (delayLogin).
     */
    public synchronized void pptLogin(String roomId, String userId, String accountId, String photoUrl) {
        this.roomId = roomId;
    }

    public synchronized void login(String roomId, String userId, String accountId, String photoUrl) {
        pptLogin(roomId, userId, accountId, photoUrl);
        connect(0);
    }

    /**
     * Logs in with the room kept by pptLogin/login a moment later.
     */
    public synchronized void delayLogin() {
        if (roomId != null)
            connect(LOGIN_DELAY);
    }

    /**
     * Drops the connection; the room is kept for the next login.
     */
    public synchronized void reset() {
        if (connection != null) {
            connection.interrupt();
            connection = null;
        }
    }

    public synchronized void disconnect() {
        reset();
        pptDataListener = null;
    }

    private synchronized void connect(final long delay) {
        reset();
        final String room = roomId;
        connection = new Thread("PolyvChatManager") {
            @Override
            public void run() {
                int from = 0;
                try {
                    Thread.sleep(delay);
                    while (!isInterrupted()) {
                        try {
                            JSONArray events = new JSONObject(get(String.format(EVENTS_URL, URLEncoder.encode(room, "UTF-8"), from))).optJSONArray("data");
                            for (int i = 0; events != null && i < events.length() && !isInterrupted(); i++) {
                                JSONObject event = events.getJSONObject(i);
                                from++;
                                PPTDataListener listener = pptDataListener;
                                if (listener != null)
                                    listener.onData(room, event.optString("event"), event.optString("message"));
                            }
                        } catch (InterruptedException e) {
                            throw e;
                        } catch (Exception e) {
                            // Not reachable now: try again at the next poll, as a reconnect would.
                        }
                        Thread.sleep(POLL_INTERVAL);
                    }
                } catch (InterruptedException e) {
                    // reset or disconnect
                }
            }
        };
        connection.setDaemon(true);
        connection.start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}

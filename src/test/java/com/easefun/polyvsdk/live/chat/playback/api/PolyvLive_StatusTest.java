/*
 * Checks how PolyvLive_Status reports a channel's live, playback and slide state in two ways.
 * getLive_Status must answer on the main thread, and syncGetLive_Status answers on the calling
 * thread. Each callback writes a short string into one buffer that the tests compare, so each test
 * makes exactly one call. The failure cases check the code passed to fail, including one where
 * every connection is forced through a proxy port with no listener.
 */
package com.easefun.polyvsdk.live.chat.playback.api;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLiveChannelJsonEntity;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLive_StatusListener;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLive_StatusNorListener;
import com.quadavex.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PolyvLive_StatusTest {

    /**
     * A StringBuffer, because the asynchronous callback may write from a different thread than the
     * one that reads.
     */
    private final StringBuffer answer = new StringBuffer();

    @Before
    public void setUp() {
        // The backend must be running before any status request is made.
        Backend.start();
    }

    /** getLive_Status, answered on the main thread. */
    private String status(String channelId) {
        new PolyvLive_Status().getLive_Status(channelId, new PolyvLive_StatusNorListener() {
            @Override
            public void fail(String failTips, int code) {
                answer.append("fail ").append(code);
            }

            @Override
            public void success(boolean isLiving, boolean isPPT) {
                // Records which thread ran the callback; for example, a live channel without
                // slides gives "main true,false".
                answer.append(Looper.myLooper() == Looper.getMainLooper() ? "main " : "worker ")
                        .append(isLiving).append(",").append(isPPT);
            }
        });
        // A non-empty buffer means one of the two callbacks has run.
        Wait.until(() -> answer.length() > 0);
        return answer.toString();
    }

    /** syncGetLive_Status for a channel as its JSON describes it, answered on this thread. */
    private String syncStatus(String channelJson) throws Exception {
        // The buffer is read as soon as this call returns, with no waiting, so the listener must
        // already have run on this thread.
        PolyvLive_Status.syncGetLive_Status(PolyvLiveChannelJsonEntity.jsonToObject(channelJson), 1,
                new PolyvLive_StatusListener() {
                    @Override
                    public void fail(String failTips, int code) {
                        answer.append("fail ").append(code);
                    }

                    @Override
                    public void success(boolean isPlayback, boolean isLiving, boolean isPPT) {
                        answer.append(isPlayback).append(",").append(isLiving).append(",").append(isPPT);
                    }
                }, null);
        return answer.toString();
    }

    @Test
    public void liveChannel() {
        assertEquals("main true,false", status("channel-live"));
    }

    @Test
    public void liveChannelWithPPT() throws Exception {
        // Channel 100003 with an empty recording URL must be reported as live with slides and not
        // as playback.
        assertEquals("false,true,true", syncStatus("{\"channelId\":100003,\"recordFileM3u8Url\":\"\"}"));
    }

    @Test
    public void notLiveWithRecordingIsPlayback() throws Exception {
        // A channel that is not live but has a recording URL must be reported as playback.
        assertEquals("true,false,true", syncStatus("{\"channelId\":100001,\"recordFileM3u8Url\":\"http://api.polyv.net/polyv/record100001.m3u8\"}"));
    }

    @Test
    public void codeOtherThan200() {
        // The backend answers this channel with a non-200 code, which must reach fail as 11006.
        assertEquals("fail 11006", status("no-such-channel"));
    }

    @Test
    public void unreachableHost() throws Exception {
        ProxySelector before = ProxySelector.getDefault();
        // every connection goes through a proxy port nobody listens on
        final int port;
        // Opening and then closing a server socket gives a local port that nothing is bound to, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Every URI is sent through that port. The previous selector is restored in the finally
        // block so that later tests connect normally.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            // The refused connection must reach fail with 11002.
            assertEquals("fail 11002", syncStatus("{\"channelId\":100002}"));
        } finally {
            ProxySelector.setDefault(before);
        }
    }
}

/*
 * Tests the live player screen for three kinds of channel: live with slides, recording only, and
 * neither. Each test opens the activity with the extras built in open, waits for the layout the
 * channel calls for, then takes the slide surface view's holder from the SlideCanvas.OnSurfaceView
 * shadow and creates its surface by hand, so drawing reaches a SlideCanvas the test can inspect.
 * Teacher events are pushed through PolyvRoutes by teacher(), and the main looper is advanced to
 * move recorded playback forward.
 */
package com.quadavex.baoli.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easefun.polyvsdk.live.chat.PolyvLiveSurfaceView;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.quadavex.SlideCanvas;
import com.quadavex.Wait;
import com.quadavex.org.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import backend.PolyvRoutes;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SlideCanvas.OnSurfaceView.class})
public class PolyvLivePlayerActivityTest {

    private ActivityController<PolyvLivePlayerActivity> controller;

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void leave() {
        // Every test calls open, so controller is set; the third test replaces it with a second
        // player after destroying the first.
        controller.pause().stop().destroy();
    }

    /** Opens the player as LiveDetailsActivity does. */
    private PolyvLivePlayerActivity open(String channelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PolyvLivePlayerActivity.class);
        intent.putExtra("userId", "YOUR_POLYV_USER_ID");
        intent.putExtra("channelId", channelId);
        intent.putExtra("chatUserId", "11");
        intent.putExtra("nickName", "test");
        intent.putExtra("isLandscape", false);
        intent.putExtra("isToOtherLivePlayer", false);
        controller = Robolectric.buildActivity(PolyvLivePlayerActivity.class, intent).setup();
        return controller.get();
    }

    /** The device creates the slide view's surface. */
    private SlideCanvas surfaceOf(PolyvLivePlayerActivity activity) {
        PolyvLiveSurfaceView ppt = (PolyvLiveSurfaceView) ((ViewGroup) activity.findViewById(R.id.polyv_ppt_layout)).getChildAt(0);
        // The slide view is only useful once its container is shown, so the test checks that
        // before creating the surface.
        assertEquals(View.VISIBLE, ((View) ppt.getParent()).getVisibility());
        SlideCanvas.Holder holder = ((SlideCanvas.OnSurfaceView) Shadow.extract(ppt)).holder;
        // The surface is created by hand with the view's own size, standing in for the device;
        // drawing can only reach the canvas after this call.
        holder.created(ppt.getWidth(), ppt.getHeight());
        return holder.canvas;
    }

    private static void teacher(String event, String data) {
        // The data is placed into the message unquoted, so callers must pass valid JSON for it.
        PolyvRoutes.send("100003", event, "{\"EVENT\":\"" + event + "\",\"data\":" + data + "}");
    }

    @Test
    public void livePPTChannelFollowsTheTeachersSlides() {
        PolyvLivePlayerActivity activity = open("channel-live-ppt");
        // The slide layout becomes visible only after the channel has been identified as a live
        // slide channel, so the surface is taken after this.
        Wait.until(() -> activity.findViewById(R.id.polyv_ppt_layout).getVisibility() == View.VISIBLE);
        final SlideCanvas screen = surfaceOf(activity);

        teacher("onSliceID", "{\"autoId\":1001,\"pageId\":0,\"sessionId\":\"s100003\",\"isCamClosed\":0,\"isShareOpen\":0,\"timeStamp\":5}");
        // page 0 of document 1001, with the session's earlier rectangle on it
        Wait.until(() -> "page 8x6".equals(screen.lastPage()) && screen.has("rect"));
        assertFalse(screen.has("line"));

        teacher("onSliceDraw", "{\"autoId\":1001,\"pageId\":0,\"ID\":1,\"type\":\"line\",\"color\":\"#0000FF\",\"size\":3,"
                + "\"clientWidth\":800,\"clientHeight\":600,\"points\":[{\"x\":10,\"y\":10},{\"x\":400,\"y\":300}]}");
        Wait.until(() -> screen.has("line"));

        teacher("onSliceControl", "{\"type\":\"switchpage\",\"autoId\":1001,\"pageId\":2,\"timeStamp\":9}");
        // Switching to page 2 of the same document changes the page the canvas last drew.
        Wait.until(() -> "page 16x6".equals(screen.lastPage()));

        teacher("onSliceControl", "{\"type\":\"closeCamera\",\"autoId\":1001,\"pageId\":2,\"isCamClosed\":1}");
        Wait.until(() -> "讲师已关闭摄像头".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playbackChannelPlaysTheRecordingWithItsSlides() {
        PolyvLivePlayerActivity activity = open("channel-replay");
        final PolyvVideoView video = (PolyvVideoView) activity.findViewById(R.id.polyv_playback_video_view);
        // A duration of 20000 ms shows the recording has been loaded into the video view.
        Wait.until(() -> video.getDuration() == 20000);
        final SlideCanvas screen = surfaceOf(activity);

        Wait.until(() -> "page 8x6".equals(screen.lastPage()));
        // four seconds in, past the recorded page switch at 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Wait.until(() -> "page 12x6".equals(screen.lastPage()));
        // The video position moves with the looper's clock, so four seconds of idling puts it at
        // 4000 ms or beyond.
        assertTrue(video.getCurrentPosition() >= 4000);
        // at 8.5 s the switch at 7.6 s is replayed first, and the page opened at 8.4 s waits for it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        Wait.until(() -> screen.has("page 16x6") && "page 8x6".equals(screen.lastPage()));
    }

    @Test
    public void channelNeitherLiveNorRecordedShowsTheMessage() {
        final PolyvLivePlayerActivity activity = open("channel-none");
        final TextView message = (TextView) activity.findViewById(R.id.polyv_message);
        Wait.until(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("当前没有直播，也没有回放", message.getText().toString());
        // Neither the live layout nor the playback layout is shown for such a channel; only the
        // message is.
        assertEquals(View.GONE, activity.findViewById(R.id.polyv_video_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.polyv_playback_layout).getVisibility());

        // a channel the server does not know: its error answer is not taken for a channel
        controller.pause().stop().destroy();
        final TextView unknown = (TextView) open("channel-unknown").findViewById(R.id.polyv_message);
        Wait.until(() -> unknown.getVisibility() == View.VISIBLE);
        // An unknown channel shows the channel-failure string resource rather than the message for
        // a channel with no content.
        assertEquals(activity.getString(R.string.polyv_channel_fail), unknown.getText().toString());
    }
}

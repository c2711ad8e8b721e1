/*
 * Drives PolyvLiveTextureView inside a layout like the player's, with the slides in one container
 * and the video in a smaller one, and pushes teacher events through PolyvRoutes. A page event with
 * isShareOpen set must draw the page and move the texture view into the video container while the
 * video takes the slide container. A later ScreenShare control with isShareOpen 0 must move them
 * back. The SlideCanvas shadow on TextureView records what is drawn, and Wait.until runs the main
 * looper while events arrive.
 */
package com.easefun.polyvsdk.live.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.easefun.polyvsdk.live.video.PolyvLiveVideoView;
import com.quadavex.SlideCanvas;
import com.quadavex.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.PolyvRoutes;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SlideCanvas.OnTextureView.class})
public class PolyvLiveTextureViewTest {

    // Sends a message for room 200001 that wraps the data under EVENT and data keys; for example,
    // teacher("x", "{}") sends {"EVENT":"x","data":{}}.
    private static void teacher(String event, String data) {
        PolyvRoutes.send("200001", event, "{\"EVENT\":\"" + event + "\",\"data\":" + data + "}");
    }

    @Test
    public void textureViewShowsPagesAndSwapsForScreenShare() {
        Backend.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the player's layout: the slides fill one container, the video floats in another
        RelativeLayout root = new RelativeLayout(activity);
        final FrameLayout pptLayout = new FrameLayout(activity);
        // The slides get the full width and a height of 240 px. The video sits below them at
        // 144x108 with a 250 px top margin.
        root.addView(pptLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
        final FrameLayout videoLayout = new FrameLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(144, 108);
        params.topMargin = 250;
        root.addView(videoLayout, params);
        final PolyvLiveTextureView texture = new PolyvLiveTextureView(activity);
        final IPolyvLivePPTView ppt = texture;
        pptLayout.addView(ppt.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        PolyvLiveVideoView video = new PolyvLiveVideoView(activity, null);
        videoLayout.addView(video);
        activity.setContentView(root);

        final List<Integer> errors = new ArrayList<>();
        // Collects the error codes so the end of the test can check that none were reported.
        ppt.setLoadErrorListener((failTips, code) -> errors.add(code));
        ppt.openBrush(true);
        ppt.setVideoViewSwapToLayoutIndex(new int[]{0}, -1);
        ppt.setPPTViewDefaultIndex(0, -1);
        ppt.initParams(new PolyvChatManager(), video);
        ppt.setNextLive("200001", "11", "YOUR_POLYV_USER_ID");
        // The view's size is known only after layout, so the test waits for a width and then
        // reports the surface as available itself.
        Wait.until(() -> texture.getWidth() > 0);
        texture.onSurfaceTextureAvailable(null, texture.getWidth(), texture.getHeight());
        ppt.videoViewMeasureFinish();
        ppt.resume();
        // This is the canvas that lockCanvas hands to the view, so its record shows what the view
        // painted.
        final SlideCanvas screen = ((SlideCanvas.OnTextureView) Shadow.extract(texture)).canvas;

        teacher("onSliceID", "{\"autoId\":1001,\"pageId\":1,\"sessionId\":\"s200001\",\"isCamClosed\":0,\"isShareOpen\":1}");
        // The page must be drawn at 12x6, and the texture view must have moved into the small
        // container.
        Wait.until(() -> "page 12x6".equals(screen.lastPage()) && texture.getParent() == videoLayout);
        assertSame(video, pptLayout.getChildAt(0));

        teacher("onSliceControl", "{\"type\":\"ScreenShare\",\"autoId\":1001,\"pageId\":1,\"isShareOpen\":0,\"timeStamp\":7}");
        // The texture view must return to the slide container and the video to its own.
        Wait.until(() -> texture.getParent() == pptLayout);
        assertSame(video, videoLayout.getChildAt(0));
        assertEquals(new ArrayList<Integer>(), errors);
        ppt.destroy();
    }
}

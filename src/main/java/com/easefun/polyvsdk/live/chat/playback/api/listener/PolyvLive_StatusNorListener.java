package com.easefun.polyvsdk.live.chat.playback.api.listener;

import com.easefun.polyvsdk.live.chat.util.NetUtilFailListener;

/**
 * Answer of PolyvLive_Status.getLive_Status: whether the channel is live and whether it is a PPT
 * channel. Called on the main thread on success.
 */
public interface PolyvLive_StatusNorListener extends NetUtilFailListener {
    void fail(String failTips, int code);

    void success(boolean isLiving, boolean isPPT);
}

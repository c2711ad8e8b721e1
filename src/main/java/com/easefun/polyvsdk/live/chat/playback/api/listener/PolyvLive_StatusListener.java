package com.easefun.polyvsdk.live.chat.playback.api.listener;

import com.easefun.polyvsdk.live.chat.util.NetUtilFailListener;

/**
 * Answer of PolyvLive_Status.syncGetLive_Status, on the calling thread: playback (not live and a
 * recording exists), living, and whether it is a PPT channel.
 */
public interface PolyvLive_StatusListener extends NetUtilFailListener {
    void fail(String failTips, int code);

    void success(boolean isPlayback, boolean isLiving, boolean isPPT);
}

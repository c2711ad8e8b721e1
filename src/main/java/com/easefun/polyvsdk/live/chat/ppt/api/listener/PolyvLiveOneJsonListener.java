/*
 * Implemented by callers of getPPTPictures: success receives the parsed page images, and fail
 * receives a message and an error code.
 */
package com.easefun.polyvsdk.live.chat.ppt.api.listener;

import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLiveOneJsonEntity;
import com.easefun.polyvsdk.live.chat.util.NetUtilFailListener;

/**
 * Answer of PolyvLiveOneJson.getPPTPictures, on the main thread.
 */
public interface PolyvLiveOneJsonListener extends NetUtilFailListener {
    void success(PolyvLiveOneJsonEntity oneJsonEntity);

    void fail(String failTips, int code);
}

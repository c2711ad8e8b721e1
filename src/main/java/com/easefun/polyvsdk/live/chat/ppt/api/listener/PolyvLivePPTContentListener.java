package com.easefun.polyvsdk.live.chat.ppt.api.listener;

import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLivePPTContentEntity;
import com.easefun.polyvsdk.live.chat.util.NetUtilFailListener;

import java.util.List;

/**
 * Answer of PolyvLivePPTContent.getPPTContent, on the main thread: the slide events in the order
 * they were sent.
 */
public interface PolyvLivePPTContentListener extends NetUtilFailListener {
    void success(List<PolyvLivePPTContentEntity> pptData);

    void fail(String failTips, int code);
}

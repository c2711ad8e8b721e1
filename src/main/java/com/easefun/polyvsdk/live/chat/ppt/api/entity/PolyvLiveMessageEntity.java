package com.easefun.polyvsdk.live.chat.ppt.api.entity;

/**
 * Type of PolyvLivePlaybackEntity's deprecated liveMessageEntity field; nothing fills or reads it.
 */
@Deprecated
public class PolyvLiveMessageEntity {
}

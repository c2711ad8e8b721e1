package com.easefun.polyvsdk.live.chat.playback.api.entity;

/**
 * The recording files of a channel. Nothing here fills or reads it beyond
 * PolyvLivePlaybackEntity's toString; the recording's address is PolyvLiveChannelJsonEntity's
 * playbackUrl.
 */
public class PolyvLiveRecordFilesEntity {
}

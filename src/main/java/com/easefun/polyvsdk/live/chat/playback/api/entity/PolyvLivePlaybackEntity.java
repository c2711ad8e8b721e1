/*
 * Bundles a parsed channel with the play state chosen for it: a play type from the four constants,
 * a live flag and recorded-file data.
 */
package com.easefun.polyvsdk.live.chat.playback.api.entity;

import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLiveMessageEntity;

public class PolyvLivePlaybackEntity {

    public static final int PLAYTYPE_LIVE = 11;
    public static final int PLAYTYPE_PPT_LIVE = 12;
    public static final int PLAYTYPE_PLAYBACK = 13;
    public static final int PLAYTYPE_PPT_PLAYBACK = 14;

    //播放类型：11为直播，12为PPT直播，13为回放，14为PPT回放
    public int playType;

    public boolean isLiving;

    @Deprecated
    public PolyvLiveMessageEntity liveMessageEntity;
    public PolyvLiveRecordFilesEntity recordFilesEntity;

    public final PolyvLiveChannelJsonEntity channelJsonEntity;

    /**
     * Only the channel is fixed at construction; playType stays 0, which matches none of the
     * constants, until it is assigned.
     */
    public PolyvLivePlaybackEntity(PolyvLiveChannelJsonEntity channelJsonEntity) {
        this.channelJsonEntity = channelJsonEntity;
    }

    @Override
    public String toString() {
        return "PolyvLivePlaybackEntity{" +
                "playType=" + playType +
                ", isLiving=" + isLiving +
                ", liveMessageEntity=" + liveMessageEntity +
                ", recordFilesEntity=" + recordFilesEntity +
                ", channelJsonEntity=" + channelJsonEntity +
                '}';
    }
}

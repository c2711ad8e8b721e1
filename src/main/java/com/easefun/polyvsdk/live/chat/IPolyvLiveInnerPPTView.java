package com.easefun.polyvsdk.live.chat;

import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLivePPTContentEntity;

import java.util.List;

/**
 * The calls the players make on a PPT view as they go: activity lifecycle notices, the video
 * view's measurement, the deferred swap on a new surface and the previous playback data.
 */
public interface IPolyvLiveInnerPPTView {
    void notiActivityPause();

    void notiActivityStop();

    void videoViewMeasureFinish();

    boolean waittingSwapLocationSur();

    List<PolyvLivePPTContentEntity> getPrePPTPlaybackData();
}

/*
 * Declares what a host calls on a PPT view beyond the players' notices inherited from
 * IPolyvLiveInnerPPTView. These cover pause, resume and destroy, four layout coordinates with
 * getters and setters, hiding and showing parts by a type code, and swapping places with the
 * video. They also cover loading recorded slide events and starting a live session. The interface
 * holds no state of its own; each implementation keeps its own.
 */
package com.easefun.polyvsdk.live.chat;

import android.view.View;

import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLivePPTContentEntity;
import com.easefun.polyvsdk.live.video.PolyvLiveVideoView;
import com.easefun.polyvsdk.video.PolyvVideoView;

import java.util.List;

/**
 * A PPT view (PolyvLiveSurfaceView or PolyvLiveTextureView) as a host drives it. Live: setup,
 * setVideoViewSwapToLayoutIndex, setPPTViewDefaultIndex, initParams(chat, video), setFirstLive or
 * setNextLive, videoViewMeasureFinish, resume. Playback: setup, the two index calls,
 * initParams(video), setPPTPlaybackData, videoViewMeasureFinish, resume. destroy at the end.
 */
public interface IPolyvLivePPTView extends IPolyvLiveInnerPPTView {
    void openBrush(boolean openBrush);

    void setLiveType(boolean isAlone);

    void setLiveAloneListener(PolyvLiveAloneListener aloneListener);

    void setReconnectCount(int getPicUrlDataCount, int getPicCount, int getPPTPlaybackDataCount);

    void pause();

    void resume();

    void destroy();

    void destroy(boolean isDisconnect);

    boolean isPPTViewCanMove();

    boolean isResumeStatus();

    void videoViewPPTLiveLayoutChange();

    void videoViewPPTLiveLayoutResume();

    int getLayoutChange_left();

    void setLayoutChange_left(int layoutChange_left);

    int getLayoutChange_top();

    void setLayoutChange_top(int layoutChange_top);

    int getPortrait_left();

    void setPortrait_left(int portrait_left);

    int getPortrait_top();

    void setPortrait_top(int portrait_top);

    View getView();

    /**
     * @param viewType 1 PPT, 2 视频, 3 全部, 4 弹幕, 5 全部和弹幕
     */
    void hideView(int viewType);

    void showView(int viewType);

    void setVideoViewSwapToLayoutIndex(int[] videoViewSwapIndex, int videoViewDanmakuIndex);

    void setPPTViewDefaultIndex(int pptViewIndex, int pptViewDanmakuIndex);

    void setCanSwapListener(PolyvLivePPTCanSwapListener listener);

    boolean swapLocation(boolean isPPTCanMove);

    void initParams(PolyvVideoView videoView);

    /**
     * Same element type that PolyvLivePPTContentListener.success delivers, so a fetched list can
     * be handed to setPPTPlaybackData as it is.
     */
    List<PolyvLivePPTContentEntity> getPPTPlaybackData();

    void setPPTPlaybackData(List<PolyvLivePPTContentEntity> data);

    /**
     * Takes channelId before vid, while PolyvLivePPTContent.getPPTContent takes vid first.
     */
    void setPPTPlaybackData(String channelId, String vid, boolean sort);

    void setPPTPlaybackData(String channelId, String vid, boolean sort, boolean isPPTResumeDraw);

    void setPPTPlaybackData(List<PolyvLivePPTContentEntity> data, boolean isPPTResumeDraw);

    void initParams(PolyvChatManager chatManager, PolyvLiveVideoView videoView);

    void setFirstLive();

    void setFirstLive(PolyvChatManager chatManager, PolyvLiveVideoView videoView);

    void setLoadErrorListener(PolyvLivePPTLoadErrorListener listener);

    void setCloseCamListener(PolyvLiveCloseCamListener listener);

    void setNextLive(String channelId, String userId, String accountId);

    void setNextLive(String channelId, String userId, String accountId, String photoUrl);

    void clearCanvas(boolean all);
}

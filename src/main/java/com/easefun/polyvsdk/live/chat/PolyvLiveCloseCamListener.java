/*
 * Single boolean callback, registered through IPolyvLivePPTView.setCloseCamListener.
 */
package com.easefun.polyvsdk.live.chat;

/**
 * 讲师摄像头开关状态的回调, 在主线程调用
 */
public interface PolyvLiveCloseCamListener {
    void isCamClosed(boolean isCamClosed);
}

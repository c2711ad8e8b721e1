/*
 * Single callback with no arguments, registered through IPolyvLivePPTView.setLiveAloneListener.
 */
package com.easefun.polyvsdk.live.chat;

/**
 * 单独直播(无PPT)模式的回调, 在主线程调用
 */
public interface PolyvLiveAloneListener {
    void callLiveAlone();
}

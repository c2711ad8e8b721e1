/*
 * Single boolean callback, registered through IPolyvLivePPTView.setCanSwapListener.
 */
package com.easefun.polyvsdk.live.chat;

/**
 * PPT和视频能否交换位置的回调, 在主线程调用
 */
public interface PolyvLivePPTCanSwapListener {
    void canSwap(boolean isCanSwap);
}

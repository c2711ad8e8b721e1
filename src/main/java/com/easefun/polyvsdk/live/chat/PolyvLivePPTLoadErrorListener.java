package com.easefun.polyvsdk.live.chat;

/**
 * PPT加载出错的回调, 在主线程调用. code 为 2001-2006 或接口的失败码
 */
public interface PolyvLivePPTLoadErrorListener {
    void onError(String failTips, int code);
}

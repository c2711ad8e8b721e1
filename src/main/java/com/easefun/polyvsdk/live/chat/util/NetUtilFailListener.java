package com.easefun.polyvsdk.live.chat.util;

/**
 * What every listener of the API clients has: a failure with a tip and one of the caller's fail
 * codes.
 */
public interface NetUtilFailListener {
    void fail(String failTips, int code);
}

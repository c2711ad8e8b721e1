package com.easefun.polyvsdk.live.chat.util;

/**
 * The final success step, run by NetUtilApiH3.callOnSuccess on the main thread.
 */
public interface NetUtilOnListener {
    void on();
}

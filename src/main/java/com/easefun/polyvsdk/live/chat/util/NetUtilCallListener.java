package com.easefun.polyvsdk.live.chat.util;

/**
 * Receives the body of a successful answer. Whatever it throws is reported as a failure.
 */
public interface NetUtilCallListener {
    void success(String result) throws Exception;
}

package com.easefun.polyvsdk.live.chat.util;

/**
 * The caller's listener handed to NetUtilApiH3.syncInit with the request; kept with it. None of
 * the calls here needs anything from it.
 */
public interface NetUtilGetListener {
}

/*
 * Process-wide mutable settings: two log tag strings and the screen size, which starts at 0.
 */
package com.quadavex.community.utils;

public class GlobalParams {
    public static String LOG_TAG_URL = "log-url";//用来保存地址的tag
    public static String LOG_TAG_CONTENT = "log-content"; //用来保存详细的内容
    public static int screenHeight = 0; // 屏幕高度
    public static int screenWidth = 0; // 屏幕宽度
}

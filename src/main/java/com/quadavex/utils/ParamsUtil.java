/*
 * Formats a playback position given in milliseconds as mm:ss, or as HH:mm:ss once it reaches one
 * hour.
 */
package com.quadavex.utils;

import java.util.Locale;

/**
 * 播放时间格式化
 */
public class ParamsUtil {

    /**
     * 毫秒转为 mm:ss, 超过一小时为 HH:mm:ss
     */
    public static String millisecondsToStr(int milliseconds) {
        // Negative input is clamped to zero. For example, 3725000 ms is 3725 s, which gives 1
        // hour, 2 minutes and 5 seconds, so the result is "01:02:05".
        int seconds = Math.max(milliseconds, 0) / 1000;
        int hour = seconds / 3600;
        int minute = seconds / 60 % 60;
        int second = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }
}

/*
 * Stand-in of the live player SDK's aspect ratio constants, as PolyvLiveVideoView.setAspectRatio
 * takes them (the playback player uses the same numbers: 0 fit, 1 fill).
 */
package com.easefun.polyvsdk.live;

public class PolyvLivePlayerScreenSize {
    public static final int AR_ASPECT_FIT_PARENT = 0;
    public static final int AR_ASPECT_FILL_PARENT = 1;
}

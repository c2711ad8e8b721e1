package com.easefun.polyvsdk.live.chat.ppt;

/**
 * Common base of the parsed slide events (onSliceID, onSliceStart, onSliceDraw, onSliceControl,
 * onSliceOpen). EVENT is the event name as sent; each subclass sets it in its constructor.
 */
public abstract class PolyvLiveOnSliceParent {
    public String EVENT;
}

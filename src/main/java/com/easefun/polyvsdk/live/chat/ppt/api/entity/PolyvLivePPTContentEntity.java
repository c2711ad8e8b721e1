/*
 * Wraps one recorded slide event. jsonToObject reads EVENT, compares it with each event class's
 * THE_EVENT, and hands the whole text to the matching parser, so the JSON is parsed twice. The
 * result is kept under the common PolyvLiveOnSliceParent type.
 */
package com.easefun.polyvsdk.live.chat.ppt.api.entity;

import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceControl;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceDraw;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceID;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceOpen;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceParent;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceStart;

import org.json.JSONObject;

/**
 * One recorded slide event, parsed by its EVENT into the matching PolyvLiveOnSlice* class.
 */
public class PolyvLivePPTContentEntity {
    public final PolyvLiveOnSliceParent onSliceParent;

    /**
     * Returns null for an event of another kind or one its parser rejects.
     */
    public static PolyvLivePPTContentEntity jsonToObject(String json) throws Exception {
        // Throws on text that is not a JSON object; an absent EVENT reads as an empty string and
        // matches no kind.
        String EVENT = new JSONObject(json).optString("EVENT");
        PolyvLiveOnSliceParent onSliceParent;
        if (PolyvLiveOnSliceID.THE_EVENT.equals(EVENT)) {
            onSliceParent = PolyvLiveOnSliceID.jsonToObject(json);
        } else if (PolyvLiveOnSliceStart.THE_EVENT.equals(EVENT)) {
            onSliceParent = PolyvLiveOnSliceStart.jsonToObject(json);
        } else if (PolyvLiveOnSliceDraw.THE_EVENT.equals(EVENT)) {
            onSliceParent = PolyvLiveOnSliceDraw.jsonToObject(json);
        } else if (PolyvLiveOnSliceControl.THE_EVENT.equals(EVENT)) {
            onSliceParent = PolyvLiveOnSliceControl.jsonToObject(json);
        } else if (PolyvLiveOnSliceOpen.THE_EVENT.equals(EVENT)) {
            onSliceParent = PolyvLiveOnSliceOpen.jsonToObject(json);
        } else {
            onSliceParent = null;
        }
        // A parser that returns null, as the shown ones do for a missing data object, makes the
        // whole entity null too.
        return onSliceParent == null ? null : new PolyvLivePPTContentEntity(onSliceParent);
    }

    public PolyvLivePPTContentEntity(PolyvLiveOnSliceParent onSliceParent) {
        this.onSliceParent = onSliceParent;
    }

    @Override
    public String toString() {
        return "PolyvLivePPTContentEntity{" +
                "onSliceParent=" + onSliceParent +
                '}';
    }
}

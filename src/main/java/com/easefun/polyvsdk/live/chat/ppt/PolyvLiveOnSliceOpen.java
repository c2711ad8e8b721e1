/*
 * Parses an onSliceOpen event: jsonToObject reads EVENT and the data object's autoId, pageId and
 * timeStamp into an immutable Data. PolyvLivePPTContentEntity calls it when EVENT equals
 * THE_EVENT.
 */
package com.easefun.polyvsdk.live.chat.ppt;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Parsed onSliceOpen event: a document (autoId) opened at a page.
 */
public class PolyvLiveOnSliceOpen extends PolyvLiveOnSliceParent {
    public final static String THE_EVENT = "onSliceOpen";

    public final Data data;

    /**
     * Throws on text that is not a JSON object; an absent EVENT is kept as an empty string.
     */
    public static PolyvLiveOnSliceOpen jsonToObject(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        String EVENT = jsonObject.optString("EVENT");
        JSONObject obj = jsonObject.optJSONObject("data");
        // As in PolyvLiveOnSliceID, a missing data object gives null and absent numbers give 0.
        if (obj == null)
            return null;

        long autoId = obj.optLong("autoId");
        int pageId = obj.optInt("pageId");
        long timeStamp = obj.optLong("timeStamp");

        return new PolyvLiveOnSliceOpen(EVENT, new Data(autoId, pageId, timeStamp));
    }

    public PolyvLiveOnSliceOpen(String EVENT, Data data) {
        this.EVENT = EVENT;
        this.data = data;
    }

    /**
     * Data is Serializable while the enclosing event class is not.
     */
    public static class Data implements Serializable {
        public final long autoId;
        public final int pageId;
        public final long timeStamp;

        public Data(long autoId, int pageId, long timeStamp) {
            this.autoId = autoId;
            this.pageId = pageId;
            this.timeStamp = timeStamp;
        }
    }
}

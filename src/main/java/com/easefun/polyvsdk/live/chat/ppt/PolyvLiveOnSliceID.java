/*
 * Parses an onSliceID event message into an immutable object holding the event name and a nested
 * Data record of slide and stream values. jsonToObject reads the EVENT text and the data object,
 * and returns null when data is absent. The EVENT value is stored in a field that
 * PolyvLiveOnSliceParent declares.
 */
package com.easefun.polyvsdk.live.chat.ppt;

import java.io.Serializable;

import org.json.JSONObject;

public class PolyvLiveOnSliceID extends PolyvLiveOnSliceParent {
    /**
     * Event name for messages of this type; jsonToObject never compares EVENT against it.
     */
    public final static String THE_EVENT = "onSliceID";

    public final Data data;

    public static PolyvLiveOnSliceID jsonToObject(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        String EVENT = jsonObject.optString("EVENT");
        JSONObject obj = jsonObject.optJSONObject("data");
        // A message with no data object, or whose data is not an object, yields null instead of an
        // instance, so callers must check.
        if (obj == null)
            return null;

        // Missing keys inside data become 0 for numbers and "" for sessionId, so a pageId of 0
        // cannot be told apart from an absent one.
        long autoId = obj.optLong("autoId");
        int isCamClosed = obj.optInt("isCamClosed");
        int isShareOpen = obj.optInt("isShareOpen");
        int pageId = obj.optInt("pageId");
        long pushtime = obj.optLong("pushtime");
        String sessionId = obj.optString("sessionId");
        long timeStamp = obj.optLong("timeStamp");

        return new PolyvLiveOnSliceID(EVENT, new Data(autoId, isCamClosed, isShareOpen, pageId, pushtime, sessionId, timeStamp));
    }

    public PolyvLiveOnSliceID(String EVENT, Data data) {
        this.EVENT = EVENT;
        this.data = data;
    }

    @Override
    public String toString() {
        return "PolyvLiveOnSliceID{" +
                "EVENT='" + EVENT + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Implements Serializable; every field is final and set once in the constructor.
     */
    public static class Data implements Serializable {
        public final long autoId;
        public final int isCamClosed;
        public final int isShareOpen;
        public final int pageId;
        public final long pushtime;
        public final String sessionId;
        public final long timeStamp;

        public Data(long autoId, int isCamClosed, int isShareOpen, int pageId, long pushtime, String sessionId, long timeStamp) {
            this.autoId = autoId;
            this.isCamClosed = isCamClosed;
            this.isShareOpen = isShareOpen;
            this.pageId = pageId;
            this.pushtime = pushtime;
            this.sessionId = sessionId;
            this.timeStamp = timeStamp;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "autoId=" + autoId +
                    ", isCamClosed=" + isCamClosed +
                    ", isShareOpen=" + isShareOpen +
                    ", pageId=" + pageId +
                    ", pushtime=" + pushtime +
                    ", sessionId='" + sessionId + '\'' +
                    ", timeStamp=" + timeStamp +
                    '}';
        }
    }
}

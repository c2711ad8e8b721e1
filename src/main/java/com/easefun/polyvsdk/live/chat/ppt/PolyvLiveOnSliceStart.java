/*
 * Parses an onSliceStart event message into an immutable object with top-level push time, room,
 * session and timestamp values plus a nested Data record. Unlike the onSliceID parser,
 * jsonToObject never returns null. A missing data object, or missing keys inside it, leave the
 * Data values at -1. EVENT is stored in a field that PolyvLiveOnSliceParent declares.
 */
package com.easefun.polyvsdk.live.chat.ppt;

import java.io.Serializable;

import org.json.JSONObject;

public class PolyvLiveOnSliceStart extends PolyvLiveOnSliceParent {
    public final static String THE_EVENT = "onSliceStart";

    public final long pushtime;
    public final long roomId;
    public final String sessionId;
    public final long timeStamp;
    public final Data data;

    public static PolyvLiveOnSliceStart jsonToObject(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        String EVENT = jsonObject.optString("EVENT");
        // Top-level numbers default to 0 and sessionId to "" when absent, unlike the -1 used for
        // the data values below.
        long pushtime = jsonObject.optLong("pushtime");
        long roomId = jsonObject.optLong("roomId");
        String sessionId = jsonObject.optString("sessionId");
        long timeStamp = jsonObject.optLong("timeStamp");
        JSONObject obj = jsonObject.optJSONObject("data");
        // -1 marks an absent value: for data {"pageId":3} the result has pageId 3 while autoId and
        // isCamClosed stay -1, and with no data object all three are -1.
        long autoId = -1;
        int pageId = -1;
        int isCamClosed = -1;
        if (obj != null) {
            autoId = obj.optLong("autoId", -1);
            pageId = obj.optInt("pageId", -1);
            isCamClosed = obj.optInt("isCamClosed", -1);
        }

        return new PolyvLiveOnSliceStart(EVENT, pushtime, roomId, sessionId, timeStamp, new Data(autoId, pageId, isCamClosed));
    }

    public PolyvLiveOnSliceStart(String EVENT, long pushtime, long roomId, String sessionId, long timeStamp, Data data) {
        this.EVENT = EVENT;
        this.pushtime = pushtime;
        this.roomId = roomId;
        this.sessionId = sessionId;
        this.timeStamp = timeStamp;
        this.data = data;
    }

    @Override
    public String toString() {
        return "PolyvLiveOnSliceStart{" +
                "EVENT='" + EVENT + '\'' +
                ", pushtime=" + pushtime +
                ", roomId=" + roomId +
                ", sessionId='" + sessionId + '\'' +
                ", timeStamp=" + timeStamp +
                ", data=" + data +
                '}';
    }

    /**
     * Holds only the three data values that jsonToObject reads; -1 in any of them means that key,
     * or the whole data object, was missing.
     */
    public static class Data implements Serializable {
        public final long autoId;
        public final int pageId;
        public final int isCamClosed;

        public Data(long autoId, int pageId, int isCamClosed) {
            this.autoId = autoId;
            this.pageId = pageId;
            this.isCamClosed = isCamClosed;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "autoId=" + autoId +
                    ", pageId=" + pageId +
                    ", isCamClosed=" + isCamClosed +
                    '}';
        }
    }
}

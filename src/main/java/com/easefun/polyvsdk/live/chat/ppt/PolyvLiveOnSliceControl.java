package com.easefun.polyvsdk.live.chat.ppt;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Parsed onSliceControl event. data.type is one of switchpage, ScreenShare, closeCamera, delete
 * (removes stroke number ID of the page) and alldelete (removes all strokes of the page).
 */
public class PolyvLiveOnSliceControl extends PolyvLiveOnSliceParent {
    public final static String THE_EVENT = "onSliceControl";

    public final Data data;

    public static PolyvLiveOnSliceControl jsonToObject(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        String EVENT = jsonObject.optString("EVENT");
        JSONObject obj = jsonObject.optJSONObject("data");
        // As in PolyvLiveOnSliceID, a missing data object gives null.
        if (obj == null)
            return null;

        // Absent numbers give 0 and an absent type "", except ID, which gives -1 so that a
        // delete without an ID removes no stroke.
        String type = obj.optString("type");
        long autoId = obj.optLong("autoId");
        int pageId = obj.optInt("pageId");
        int ID = obj.optInt("ID", -1);
        long timeStamp = obj.optLong("timeStamp");
        int isShareOpen = obj.optInt("isShareOpen");
        int isCamClosed = obj.optInt("isCamClosed");

        return new PolyvLiveOnSliceControl(EVENT, new Data(type, autoId, pageId, ID, timeStamp, isShareOpen, isCamClosed));
    }

    public PolyvLiveOnSliceControl(String EVENT, Data data) {
        this.EVENT = EVENT;
        this.data = data;
    }

    public static class Data implements Serializable {
        public final String type;
        public final long autoId;
        public final int pageId;
        public final int ID;
        public final long timeStamp;
        public final int isShareOpen;
        public final int isCamClosed;

        public Data(String type, long autoId, int pageId, int ID, long timeStamp, int isShareOpen, int isCamClosed) {
            this.type = type;
            this.autoId = autoId;
            this.pageId = pageId;
            this.ID = ID;
            this.timeStamp = timeStamp;
            this.isShareOpen = isShareOpen;
            this.isCamClosed = isCamClosed;
        }
    }
}

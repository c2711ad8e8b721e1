package com.easefun.polyvsdk.live.chat.ppt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed onSliceDraw event: one stroke (line, rect, circ or text) on a page. Point coordinates are
 * in the sender's canvas of clientWidth x clientHeight.
 */
public class PolyvLiveOnSliceDraw extends PolyvLiveOnSliceParent {
    public final static String THE_EVENT = "onSliceDraw";

    /**
     * Not final: a text stroke sent again with the same ID replaces the data of the stored one.
     */
    public Data data;

    public static PolyvLiveOnSliceDraw jsonToObject(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        String EVENT = jsonObject.optString("EVENT");
        JSONObject obj = jsonObject.optJSONObject("data");
        // As in PolyvLiveOnSliceID, a missing data object gives null.
        if (obj == null)
            return null;

        // Absent numbers give 0, an absent color black (Color.parseColor rejects ""), absent
        // points an empty list.
        String color = obj.optString("color", "#000000");
        String type = obj.optString("type");
        float size = (float) obj.optDouble("size", 0);
        List<Point> points = new ArrayList<>();
        JSONArray array = obj.optJSONArray("points");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject point = array.optJSONObject(i);
                if (point != null)
                    points.add(new Point((float) point.optDouble("x", 0), (float) point.optDouble("y", 0)));
            }
        }
        int clientWidth = obj.optInt("clientWidth");
        int clientHeight = obj.optInt("clientHeight");
        String content = obj.optString("content");
        long autoId = obj.optLong("autoId");
        int pageId = obj.optInt("pageId");
        int ID = obj.optInt("ID");

        Data data = new Data(color, type, size, points, clientWidth, clientHeight, content, autoId, pageId, ID);

        return new PolyvLiveOnSliceDraw(EVENT, data);
    }

    public PolyvLiveOnSliceDraw(String EVENT, Data data) {
        this.EVENT = EVENT;
        this.data = data;
    }

    public static class Point implements Serializable {
        public final float x;
        public final float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class Data implements Serializable {
        public final String color;
        public final String type;
        public final float size;
        public final List<Point> points;
        public final int clientWidth;
        public final int clientHeight;
        public final String content;
        public final long autoId;
        public final int pageId;
        public final int ID;

        public Data(String color, String type, float size, List<Point> points, int clientWidth, int clientHeight, String content, long autoId, int pageId, int ID) {
            this.color = color;
            this.type = type;
            this.size = size;
            this.points = points;
            this.clientWidth = clientWidth;
            this.clientHeight = clientHeight;
            this.content = content;
            this.autoId = autoId;
            this.pageId = pageId;
            this.ID = ID;
        }
    }
}

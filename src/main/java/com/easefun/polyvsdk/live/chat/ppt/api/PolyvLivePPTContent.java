/*
 * Fetches recorded slide events over HTTP. Both getPPTContent overloads URL-encode their arguments
 * into one of two URLs and share request, which prepares a GET and reads the JSON answer in a
 * getData callback. On a code of 200, each element of data becomes a PolyvLivePPTContentEntity,
 * kept in the server's order, and the list is delivered through callOnSuccess. Any other code goes
 * to listener.fail with failCodes[5].
 */
package com.easefun.polyvsdk.live.chat.ppt.api;

import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLivePPTContentEntity;
import com.easefun.polyvsdk.live.chat.ppt.api.listener.PolyvLivePPTContentListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilApiH3;
import com.easefun.polyvsdk.live.chat.util.NetUtilCallListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilOnListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取PPT的动画数据: 直播中一个场次(sessionId)已发生的事件, 或一个回放(vid)录下的全部事件
 */
public class PolyvLivePPTContent extends NetUtilApiH3 {
    private static final String LIVE_APIURL = "http://api.polyv.net/live/v2/ppt/content?sessionId=%s&roomId=%s";
    private static final String PLAYBACK_APIURL = "http://api.polyv.net/live/v2/ppt/playback-content?vid=%s&channelId=%s&sort=%s";

    /**
     * Indices 0-4 are the network helper's; 5 is a code other than 200 in the answer.
     */
    private static final int[] failCodes = {
            13001,
            13002,
            13003,
            13004,
            13005,
            13006,
    };

    /**
     * The events of a recording; with sort the server returns them in time order.
     */
    public void getPPTContent(String vid, String channelId, boolean sort, int retryCount, PolyvLivePPTContentListener listener) {
        // sort is formatted with %s, so the query carries true or false.
        request(String.format(PLAYBACK_APIURL, encode(vid), encode(channelId), sort), retryCount, listener);
    }

    /**
     * The events sent so far in a live session of a room.
     */
    public void getPPTContent(String sessionId, String roomId, int retryCount, PolyvLivePPTContentListener listener) {
        request(String.format(LIVE_APIURL, encode(sessionId), encode(roomId)), retryCount, listener);
    }

    /**
     * null becomes an empty value; for example, a b&c encodes to a+b%26c.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            // A failed encoding also yields an empty value rather than an exception.
            return "";
        }
    }

    private void request(String url, int retryCount, final PolyvLivePPTContentListener listener) {
        init(url, "GET", retryCount, false, true);
        getData(listener, new NetUtilCallListener() {
            @Override
            public void success(String result) throws Exception {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code != 200) {
                    if (listener != null) {
                        // Called directly, not through callOnSuccess, and skipped when listener is
                        // null.
                        listener.fail("code is " + code + ", message is " + jsonObject.optString("message"), failCodes[5]);
                    }
                } else {
                    // Events of other kinds are left out.
                    final List<PolyvLivePPTContentEntity> data = new ArrayList<>();
                    JSONArray array = jsonObject.optJSONArray("data");
                    // A missing data array runs no iterations, and an empty list is delivered as
                    // success. An element that is not a JSON object makes jsonToObject throw,
                    // which abandons the whole list.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        PolyvLivePPTContentEntity entity = PolyvLivePPTContentEntity.jsonToObject(array.get(i).toString());
                        // Null entities are dropped, so the list can be shorter than data: 5
                        // elements with one unknown EVENT give 4.
                        if (entity != null)
                            data.add(entity);
                    }
                    callOnSuccess(listener, new NetUtilOnListener() {
                        @Override
                        public void on() {
                            listener.success(data);
                        }
                    });
                }
            }
        }, failCodes);
    }
}

/*
 * Fetches the page images of one document. getPPTPictures puts autoId into the query, prepares a
 * GET with init, and passes getData a callback along with failCodes. The callback reads the JSON
 * answer's code. On 200, the data object is parsed into PolyvLiveOneJsonEntity and delivered
 * through callOnSuccess. Any other code goes straight to listener.fail with failCodes[5].
 */
package com.easefun.polyvsdk.live.chat.ppt.api;

import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLiveOneJsonEntity;
import com.easefun.polyvsdk.live.chat.ppt.api.listener.PolyvLiveOneJsonListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilApiH3;
import com.easefun.polyvsdk.live.chat.util.NetUtilCallListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilOnListener;

import org.json.JSONObject;

/**
 * 获取PPT文档每一页的图片地址
 */
public class PolyvLiveOneJson extends NetUtilApiH3 {
    /**
     * autoId is formatted with %d, so 42 gives a query of autoId=42.
     */
    private static final String APIURL = "http://api.polyv.net/live/v2/ppt/images?autoId=%d";

    /**
     * Indices 0-4 are the network helper's; 5 is a code other than 200 in the answer.
     */
    private static final int[] failCodes = {
            12001,
            12002,
            12003,
            12004,
            12005,
            12006,
    };

    public void getPPTPictures(long autoId, int retryCount, final PolyvLiveOneJsonListener listener) {
        init(String.format(APIURL, autoId), "GET", retryCount, false, true);
        getData(listener, new NetUtilCallListener() {
            @Override
            public void success(String result) throws Exception {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code != 200) {
                    if (listener != null) {
                        listener.fail("code is " + code + ", message is " + jsonObject.optString("message"), failCodes[5]);
                    }
                } else {
                    // getJSONObject throws when data is absent, and that exception leaves success
                    // through its throws clause.
                    final PolyvLiveOneJsonEntity entity = PolyvLiveOneJsonEntity.jsonToObject(jsonObject.getJSONObject("data").toString());
                    callOnSuccess(listener, new NetUtilOnListener() {
                        @Override
                        public void on() {
                            listener.success(entity);
                        }
                    });
                }
            }
        }, failCodes);
    }
}

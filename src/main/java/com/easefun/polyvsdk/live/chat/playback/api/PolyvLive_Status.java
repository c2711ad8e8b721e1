/*
 * Fetches a channel's live status with an HTTP GET and reports the parsed result to a listener.
 * Each path sets up the request with an init call and then sends it with the matching get call.
 * There are two instance paths: one with explicit timeouts through initS and getDataS, and one
 * through init and getData. A static path through syncInit and syncGetData also uses the channel
 * entity to decide on playback. All of them share the failCodes array and parse the same body: a
 * code field, then a comma-separated data field.
 */
package com.easefun.polyvsdk.live.chat.playback.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLiveChannelJsonEntity;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLive_StatusListener;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLive_StatusNorListener;
import com.easefun.polyvsdk.live.chat.util.NetUtil;
import com.easefun.polyvsdk.live.chat.util.NetUtilApiH3;
import com.easefun.polyvsdk.live.chat.util.NetUtilCallListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilGetListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilOnListener;

import org.json.JSONObject;

/**
 * 获取直播状态
 */
public class PolyvLive_Status extends NetUtilApiH3 {
    /**
     * Template with a single %s that String.format fills with the channel id; every request path
     * in this class builds its address from it.
     */
    private static final String APIURL = "http://api.polyv.net/live/v2/channels/%s/live-status";

    /**
     * Handed to the network helper on each request; the parse callbacks themselves only use the
     * sixth entry, 11006, to report a response whose code field is not 200.
     */
    private static final int[] failCodes = {
            11001,
            11002,
            11003,
            11004,
            11005,
            11006,
    };

    /**
     * Convenience form that passes a read-timeout retry count of 1.
     */
    public void getLive_Status(String channelId, long connectTimeout, long readTimeout, final PolyvLive_StatusNorListener listener) {
        getLive_Status(channelId, connectTimeout, readTimeout, 1, listener);
    }

    /**
     * Configures the request through initS with the given retry count, then issues it through
     * getDataS; note that readTimeout is passed before connectTimeout in that call.
     */
    public void getLive_Status(String channelId, long connectTimeout, long readTimeout, int readTimeoutRetryCount, final PolyvLive_StatusNorListener listener) {
        initS(String.format(APIURL, channelId), "GET", readTimeoutRetryCount, false, true);
        getDataS(listener, new NetUtilCallListener() {
                    @Override
                    public void success(String result) throws Exception {
                        final JSONObject jsonObject = new JSONObject(result);
                        // optInt gives 0 when code is missing, so a body with no code field also
                        // takes the failure branch.
                        int code = jsonObject.optInt("code");
                        if (code != 200) {
                            String message = jsonObject.optString("message");
                            if (listener != null) {
                                listener.fail("code is " + code + ", message is " + message, failCodes[5]);
                            }
                        } else {
                            // The parsed values are delivered inside the NetUtilOnListener handed
                            // to callOnSuccess, not directly in this callback.
                            callOnSuccess(listener, new NetUtilOnListener() {
                                @Override
                                public void on() {
                                    // data holds two comma-separated parts: for "true,ppt" live
                                    // and ppt are both true, while for "false,x" both are false,
                                    // since only the exact texts "true" and "ppt" count.
                                    String[] split = jsonObject.optString("data").split(",");
                                    boolean live = "true".equals(split[0]);
                                    boolean ppt = "ppt".equals(split[1]);
                                    listener.success(live, ppt);
                                }
                            });
                        }
                    }
                }, failCodes,
                readTimeout, connectTimeout);
    }

    /**
     * Uses a connect-timeout retry count of 1 and passes no timeout values.
     */
    public void getLive_Status(String channelId, final PolyvLive_StatusNorListener listener) {
        getLive_Status(channelId, 1, listener);
    }

    /**
     * Same parsing as the timeout variant, but configured through init and issued through getData,
     * with no timeout values passed.
     */
    public void getLive_Status(String channelId, int connectTimeoutRetryCount, final PolyvLive_StatusNorListener listener) {
        init(String.format(APIURL, channelId), "GET", connectTimeoutRetryCount, false, true);
        getData(listener, new NetUtilCallListener() {
                    @Override
                    public void success(String result) throws Exception {
                        final JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code != 200) {
                            String message = jsonObject.optString("message");
                            if (listener != null) {
                                listener.fail("code is " + code + ", message is " + message, failCodes[5]);
                            }
                        } else {
                            callOnSuccess(listener, new NetUtilOnListener() {
                                @Override
                                public void on() {
                                    String[] split = jsonObject.optString("data").split(",");
                                    boolean live = "true".equals(split[0]);
                                    boolean ppt = "ppt".equals(split[1]);
                                    listener.success(live, ppt);
                                }
                            });
                        }
                    }
                }, failCodes
        );
    }

    /**
     * Builds its own NetUtil through syncInit, which also takes getListener, and passes it to
     * syncGetData; the channel entity supplies both the id for the address and the playback
     * address tested below.
     */
    public static void syncGetLive_Status(final PolyvLiveChannelJsonEntity channelJsonEntity, int readTimeoutRetryCount,
                                          @NonNull final PolyvLive_StatusListener listener, NetUtilGetListener getListener) {
        NetUtil netUtil = syncInit(String.format(APIURL, channelJsonEntity.channelId), "GET", readTimeoutRetryCount, false, true, getListener);

        syncGetData(listener, new NetUtilCallListener() {
                    @Override
                    public void success(String result) throws Exception {
                        final JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code != 200) {
                            String message = jsonObject.optString("message");
                            if (listener != null) {
                                listener.fail("code is " + code + ", message is " + message, failCodes[5]);
                            }
                        } else {
                            String[] split = jsonObject.optString("data").split(",");
                            boolean living = "true".equals(split[0]);
                            boolean ppt = "ppt".equals(split[1]);
                            if (listener != null) {
                                //不在直播且录播地址存在则为录播
                                boolean playback = false;
                                // Playback is reported only when the channel is not live and has a
                                // playback address: living false with playbackUrl set gives
                                // playback true, while living true gives false whatever the
                                // address.
                                if (!living && !TextUtils.isEmpty(channelJsonEntity.playbackUrl)) {
                                    playback = true;
                                }
                                listener.success(playback, living, ppt);
                            }
                        }
                    }
                }, failCodes, netUtil
        );
    }
}

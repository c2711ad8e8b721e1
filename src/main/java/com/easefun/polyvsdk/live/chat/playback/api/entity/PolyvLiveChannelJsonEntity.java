/*
 * Holds a channel's descriptive data parsed from JSON, and derives from the raw fields a single
 * playback address and a single waiting image. jsonToObject reads each key with optional getters,
 * turns empty or "null" session and playback values into null, and hands the results to the
 * constructor. It does not fill title, vid or bitrate, which stay at their defaults until
 * assigned.
 */
package com.easefun.polyvsdk.live.chat.playback.api.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class PolyvLiveChannelJsonEntity {
    //频道id
    public final String channelId;
    //直播流名称
    public final String stream;
    //账号的名称
    public final String name;
    //录播mp4文件链接
    private final String recordFileUrl;
    //录播m3u8文件链接
    private final String recordFileM3u8Url;
    //recordFileUrl recordFileM3u8Url等回放文件统一的id参数
    public String recordFileSessionId;

    //直播类型
    public final String liveType;
    //回放地址
    public final String playbackUrl;
    //标题
    public String title;
    //vid
    public String vid;
    //比特率
    public int bitrate;
    //封面
    public final String waittingUrl;

    /**
     * Parses channel JSON text; malformed text makes the JSONObject constructor throw, and the
     * exception propagates to the caller.
     */
    public static PolyvLiveChannelJsonEntity jsonToObject(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        // optLong yields 0 for a missing or non-numeric id, so the id becomes "0" rather than
        // null.
        String channelId = "" + jsonObject.optLong("channelId");
        String stream = jsonObject.optString("stream");
        String name = jsonObject.optString("name");
        String recordFileUrl = jsonObject.optString("recordFileUrl");//mp4回放地址
        String recordFileM3u8Url = jsonObject.optString("recordFileM3u8Url");//m3u8回放地址
        String recordFileSessionId = jsonObject.optString("recordFileSessionId");
        // optString gives the text "null" for a JSON null and "" for a missing key; both are
        // stored as Java null.
        if ("null".equals(recordFileSessionId) || recordFileSessionId.equals("")) {
            recordFileSessionId = null;
        }
        String liveType = jsonObject.optString("liveType");

        String playbackUrl = null;

        //m3u8地址若存在则优先使用
        if (TextUtils.isEmpty(recordFileM3u8Url)) {
            //m3u8地址不存在时使用mp4地址
            playbackUrl = recordFileUrl;
        } else {
            playbackUrl = recordFileM3u8Url;
        }
        // Example: with recordFileM3u8Url empty and recordFileUrl "a.mp4", playbackUrl is "a.mp4";
        // with both empty it ends up null, which the status lookup treats as having no playback.
        if ("null".equals(playbackUrl) || playbackUrl.equals("")) {
            playbackUrl = null;
        }

        String coverImage = jsonObject.optString("coverImage");
        String waitImage = jsonObject.optString("waitImage");
        // The cover image wins; the wait image is used only when the cover is empty or missing.
        String waittingUrl = coverImage;
        if (TextUtils.isEmpty(coverImage))
            waittingUrl = waitImage;

        return new PolyvLiveChannelJsonEntity(channelId, stream, name, recordFileUrl, recordFileM3u8Url, recordFileSessionId, liveType, playbackUrl, waittingUrl);
    }

    /**
     * Stores the values as given with no checks; the null and fallback rules are applied only in
     * jsonToObject.
     */
    public PolyvLiveChannelJsonEntity(String channelId, String stream, String name, String recordFileUrl, String recordFileM3u8Url, String recordFileSessionId, String liveType, String playbackUrl, String waittingUrl) {
        this.channelId = channelId;
        this.stream = stream;
        this.name = name;
        this.recordFileUrl = recordFileUrl;
        this.recordFileM3u8Url = recordFileM3u8Url;
        this.recordFileSessionId = recordFileSessionId;
        this.liveType = liveType;
        this.playbackUrl = playbackUrl;
        this.waittingUrl = waittingUrl;
    }

    @Override
    public String toString() {
        return "PolyvLiveChannelJsonEntity{" +
                "channelId='" + channelId + '\'' +
                ", stream='" + stream + '\'' +
                ", name='" + name + '\'' +
                ", recordFileUrl='" + recordFileUrl + '\'' +
                ", recordFileM3u8Url='" + recordFileM3u8Url + '\'' +
                ", recordFileSessionId='" + recordFileSessionId + '\'' +
                ", liveType='" + liveType + '\'' +
                ", playbackUrl='" + playbackUrl + '\'' +
                ", title='" + title + '\'' +
                ", vid='" + vid + '\'' +
                ", bitrate=" + bitrate +
                ", waittingUrl='" + waittingUrl + '\'' +
                '}';
    }
}

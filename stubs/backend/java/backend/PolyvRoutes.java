/*
 * The live SDK's calls on the backend stand-in (api.polyv.net), answered from stubs/backend/polyv.json:
 * channel details and live status, the page images of a PPT document, the slide events of a live
 * session or of a recording, and each chat room's event feed, which runs and tests fill as the
 * teacher's side would (send, or a POST with roomId, event and message). Page images and
 * playlists are files under stubs/backend/files/polyv.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PolyvRoutes {

    private static final Map<String, List<JSONObject>> rooms = new HashMap<>();

    private PolyvRoutes() {
    }

    static void install(Backend backend) {
        final JSONObject data;
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(new File(backend.getDir(), "polyv.json").toPath()),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/backend/polyv.json", e);
        }
        // /live/v2/channels/{channel}/json and /live/v2/channels/{channel}/live-status
        backend.route("/live/v2/channels/", p -> {
            String[] parts = p.get("_path").split("/");
            if (parts.length != 6) {
                return null;
            }
            JSONObject channel = channel(data, parts[4]);
            if ("json".equals(parts[5])) {
                return channel == null ? answer(400, "channel not found", null) : channel;
            } else if ("live-status".equals(parts[5])) {
                return channel == null ? answer(400, "channel not found", null)
                        : answer(200, "", channel.getBooleanValue("live") + "," + channel.getString("liveType"));
            }
            return null;
        });
        backend.route("/live/v2/ppt/images", p -> {
            JSONArray urls = data.getJSONObject("documents").getJSONArray(p.get("autoId"));
            if (urls == null) {
                return answer(400, "document not found", null);
            }
            JSONObject images = new JSONObject();
            images.put("imageUrls", urls);
            JSONObject document = new JSONObject(new LinkedHashMap<>());
            document.put("autoId", Long.parseLong(p.get("autoId")));
            document.put("images", images);
            return answer(200, "", document);
        });
        backend.route("/live/v2/ppt/content", p -> {
            JSONObject session = data.getJSONObject("sessions").getJSONObject(p.get("sessionId"));
            if (session == null || !session.getString("roomId").equals(p.get("roomId"))) {
                return answer(400, "session not found", null);
            }
            return answer(200, "", session.getJSONArray("events"));
        });
        backend.route("/live/v2/ppt/playback-content", p -> {
            JSONObject recording = data.getJSONObject("recordings").getJSONObject(p.get("vid"));
            if (recording == null || !recording.getString("channelId").equals(p.get("channelId"))) {
                return answer(400, "recording not found", null);
            }
            List<JSONObject> events = new ArrayList<>();
            List<Long> times = new ArrayList<>();
            long time = 0;
            for (Object o : recording.getJSONArray("events")) {
                JSONObject event = (JSONObject) o;
                JSONObject inner = event.getJSONObject("data");
                // An event without a time (a stroke) goes with the one before it.
                if (event.containsKey("timeStamp")) {
                    time = event.getLongValue("timeStamp");
                } else if (inner != null && inner.containsKey("timeStamp")) {
                    time = inner.getLongValue("timeStamp");
                }
                events.add(event);
                times.add(time);
            }
            if ("true".equals(p.get("sort"))) {
                List<Integer> order = new ArrayList<>();
                for (int i = 0; i < events.size(); i++) {
                    order.add(i);
                }
                order.sort((x, y) -> Long.compare(times.get(x), times.get(y)));
                List<JSONObject> sorted = new ArrayList<>();
                for (int i : order) {
                    sorted.add(events.get(i));
                }
                events = sorted;
            }
            return answer(200, "", events);
        });
        backend.route("/live/v2/chat/events", p -> {
            String roomId = p.get("roomId");
            if (p.containsKey("event")) {
                send(roomId, p.get("event"), p.get("message"));
                return answer(200, "", null);
            }
            List<JSONObject> events = room(roomId);
            int from = Math.max(0, Math.min(events.size(), Backend.intOf(p, "from")));
            return answer(200, "", new ArrayList<>(events.subList(from, events.size())));
        });
    }

    /** What the teacher's side sends to a chat room: a slide event and its JSON. */
    public static void send(String roomId, String event, String message) {
        synchronized (Backend.get()) {
            JSONObject one = new JSONObject(new LinkedHashMap<>());
            one.put("event", event);
            one.put("message", message);
            room(roomId).add(one);
        }
    }

    private static List<JSONObject> room(String roomId) {
        return rooms.computeIfAbsent(String.valueOf(roomId), k -> new ArrayList<>());
    }

    /** A channel by the name the app's data uses or by its number. */
    private static JSONObject channel(JSONObject data, String id) {
        JSONObject channels = data.getJSONObject("channels");
        if (channels.containsKey(id)) {
            return channels.getJSONObject(id);
        }
        for (String key : channels.keySet()) {
            if (channels.getJSONObject(key).getString("channelId").equals(id)) {
                return channels.getJSONObject(key);
            }
        }
        return null;
    }

    private static JSONObject answer(int code, String message, Object data) {
        JSONObject out = new JSONObject(new LinkedHashMap<>());
        out.put("code", code);
        out.put("message", message);
        out.put("data", data);
        return out;
    }
}

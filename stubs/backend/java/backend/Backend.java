/*
 * Stand-in of the app's backend, which cannot be had here. It is not the real server: a small HTTP
 * server on 127.0.0.1:80 (stubs/hosts points app.example, video.example and api.polyv.net there)
 * that answers the calls the app makes from its own data file (stubs/backend/data.json) and from
 * what the app sends, and serves the files under stubs/backend/files. Notes, comments and
 * purchases are kept in memory. Nobody has bought anything unless a test calls buy().
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public final class Backend {

    /** Answers one call: a String is sent as it is, another object as JSON, null as 404. */
    public interface Route {
        Object answer(Map<String, String> params) throws Exception;
    }

    /** Live courses per page of the LIVE list. */
    public static final int PAGE_SIZE = 2;

    private static Backend instance;

    private final File dir;
    private final JSONObject data;
    private final HttpServer server;
    private final TreeMap<String, Route> routes = new TreeMap<>();
    private final Set<String> purchases = new HashSet<>();
    private final Map<String, String> notes = new HashMap<>();
    private final Map<String, List<JSONObject>> comments = new HashMap<>();

    private Backend(File dir) throws IOException {
        this.dir = dir;
        this.data = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
                StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        installAppRoutes();
        PolyvRoutes.install(this);
    }

    /** Starts the stand-in once per JVM; later calls return the running one. */
    public static synchronized Backend start() {
        if (instance == null) {
            try {
                instance = new Backend(new File(System.getProperty("backend.dir", "stubs/backend")));
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
            instance.server.start();
        }
        return instance;
    }

    public static Backend get() {
        return start();
    }

    /** Test hook only: records that the user bought the course (or live course). */
    public static synchronized void buy(int userId, int courseId) {
        get().purchases.add(userId + ":" + courseId);
    }

    /** Test hook only: forgets purchases, notes and comments. */
    public static synchronized void reset() {
        Backend b = get();
        b.purchases.clear();
        b.notes.clear();
        b.comments.clear();
    }

    /** A path ending in "/" takes every path below it; the full path is in params "_path". */
    public synchronized void route(String path, Route route) {
        routes.put(path, route);
    }

    public File getDir() {
        return dir;
    }

    public JSONObject getData() {
        return data;
    }

    // ---------------------------------------------------------------- the app's calls

    private void installAppRoutes() {
        route("/common/getVideoInfo", p -> data.getJSONObject("videos").get(p.get("videoId")));
        route("/app/login", this::login);
        route("/app/course/details", this::courseDetails);
        route("/app/verification/play", this::verificationPlay);
        route("/app/note/save", p -> {
            int userId = intOf(p, "courseNote.userId");
            if (userId == 0) {
                return result(false, "请先登录", null);
            }
            notes.put(userId + ":" + intOf(p, "courseNote.kpointId"), p.get("courseNote.content"));
            return result(true, "保存成功", null);
        });
        route("/app/note/get", p -> {
            String content = notes.get(intOf(p, "userId") + ":" + intOf(p, "kpointId"));
            if (content == null) {
                return result(false, "暂无笔记", null);
            }
            JSONObject entity = new JSONObject();
            entity.put("content", content);
            return result(true, "", entity);
        });
        route("/app/live/list", this::liveList);
        route("/app/live/info", this::liveInfo);
        route("/app/teacher/details", p -> {
            JSONObject teacher = find(data.getJSONArray("teachers"), intOf(p, "teacherId"));
            return teacher == null ? result(false, "讲师不存在", null) : result(true, "", teacher);
        });
        route("/app/comment/list", p -> {
            JSONObject entity = new JSONObject();
            entity.put("commentList", commentsOf(p));
            return result(true, "", entity);
        });
        route("/app/comment/add", p -> {
            JSONObject user = find(data.getJSONArray("users"), intOf(p, "userId"));
            if (user == null) {
                return result(false, "请先登录", null);
            }
            String content = p.get("content");
            if (content == null || content.trim().isEmpty()) {
                return result(false, "评论内容不能为空", null);
            }
            List<JSONObject> list = commentsOf(p);
            JSONObject comment = new JSONObject(new LinkedHashMap<>());
            comment.put("id", list.size() + 1);
            comment.put("userName", user.getString("name"));
            comment.put("content", content);
            comment.put("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            list.add(0, comment);
            return result(true, "评论成功", null);
        });
    }

    private List<JSONObject> commentsOf(Map<String, String> p) {
        return comments.computeIfAbsent(p.get("type") + ":" + intOf(p, "otherId"), k -> new ArrayList<>());
    }

    private Object login(Map<String, String> p) {
        for (Object o : data.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            if (user.getString("name").equals(p.get("userName"))) {
                if (!user.getString("password").equals(p.get("password"))) {
                    return result(false, "密码错误", null);
                }
                JSONObject entity = new JSONObject();
                entity.put("userId", user.getIntValue("id"));
                entity.put("userName", user.getString("name"));
                return result(true, "登录成功", entity);
            }
        }
        return result(false, "用户不存在", null);
    }

    private boolean bought(int userId, int courseId) {
        return purchases.contains(userId + ":" + courseId);
    }

    private Object courseDetails(Map<String, String> p) {
        JSONObject course = find(data.getJSONArray("courses"), intOf(p, "courseId"));
        if (course == null) {
            return result(false, "课程不存在", null);
        }
        int userId = intOf(p, "userId");
        JSONObject current = course;
        JSONArray packages = new JSONArray();
        for (Object id : course.getJSONArray("packages")) {
            JSONObject one = find(data.getJSONArray("courses"), (Integer) id);
            packages.add(summary(one));
            if (one.getIntValue("id") == intOf(p, "currentCourseId")) {
                current = one;
            }
        }
        JSONArray kpoints = new JSONArray();
        for (Object o : current.getJSONArray("chapters")) {
            JSONObject chapter = (JSONObject) o;
            JSONObject kpoint = new JSONObject(new LinkedHashMap<>());
            kpoint.put("id", chapter.getIntValue("id"));
            kpoint.put("name", chapter.getString("name"));
            kpoint.put("courseId", current.getIntValue("id"));
            kpoint.put("parentId", 0);
            JSONArray children = new JSONArray();
            for (Object l : chapter.getJSONArray("lessons")) {
                JSONObject lesson = (JSONObject) l;
                JSONObject child = new JSONObject(new LinkedHashMap<>());
                child.put("id", lesson.getIntValue("id"));
                child.put("name", lesson.getString("name"));
                child.put("courseId", current.getIntValue("id"));
                child.put("parentId", chapter.getIntValue("id"));
                child.put("videotype", lesson.getString("videotype"));
                child.put("fileType", lesson.getString("fileType"));
                child.put("teacherName", lesson.getString("teacherName"));
                child.put("playcount", lesson.getIntValue("playcount"));
                children.add(child);
            }
            kpoint.put("childKpoints", children);
            kpoints.add(kpoint);
        }
        JSONObject entity = new JSONObject(new LinkedHashMap<>());
        entity.put("course", summary(course));
        entity.put("isok", course.getIntValue("isPay") == 0 || bought(userId, course.getIntValue("id")));
        entity.put("coursePackageList", packages);
        entity.put("courseKpoints", kpoints);
        return result(true, "", entity);
    }

    private static JSONObject summary(JSONObject course) {
        JSONObject out = new JSONObject(new LinkedHashMap<>());
        for (String key : new String[]{"id", "name", "isPay", "mobileLogo", "teacherName", "title"}) {
            if (course.containsKey(key)) {
                out.put(key, course.get(key));
            }
        }
        return out;
    }

    private Object verificationPlay(Map<String, String> p) {
        int kpointId = intOf(p, "kpointId");
        int userId = intOf(p, "userId");
        for (Object c : data.getJSONArray("courses")) {
            JSONObject course = (JSONObject) c;
            for (Object ch : course.getJSONArray("chapters")) {
                for (Object l : ((JSONObject) ch).getJSONArray("lessons")) {
                    JSONObject lesson = (JSONObject) l;
                    if (lesson.getIntValue("id") != kpointId) {
                        continue;
                    }
                    if (course.getIntValue("isPay") != 0 && !bought(userId, course.getIntValue("id"))) {
                        return result(false, userId == 0 ? "请登录后购买" : "请先购买该课程", null);
                    }
                    JSONObject entity = new JSONObject(new LinkedHashMap<>());
                    entity.put("fileType", lesson.getString("fileType"));
                    entity.put("videoUrl", lesson.getString("videoUrl"));
                    entity.put("videoType", lesson.getString("videotype"));
                    entity.put("playcount", String.valueOf(lesson.getIntValue("playcount")));
                    return result(true, "", entity);
                }
            }
        }
        return result(false, "课程节点不存在", null);
    }

    private Object liveList(Map<String, String> p) {
        int status = intOf(p, "status");
        int page = Math.max(1, intOf(p, "page.currentPage"));
        List<JSONObject> all = new ArrayList<>();
        for (Object o : data.getJSONArray("lives")) {
            JSONObject live = (JSONObject) o;
            if (live.getIntValue("status") == status) {
                JSONObject row = new JSONObject(new LinkedHashMap<>());
                row.put("id", live.getIntValue("id"));
                row.put("name", live.getString("name"));
                row.put("mobileLogo", live.getString("logo"));
                row.put("teacherName", live.getString("teacherName"));
                row.put("title", live.getString("courseBeginTime"));
                all.add(row);
            }
        }
        JSONObject pageEntity = new JSONObject();
        pageEntity.put("currentPage", page);
        pageEntity.put("totalPageSize", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JSONObject entity = new JSONObject(new LinkedHashMap<>());
        entity.put("listCourseWeekLiveSum", all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE),
                Math.min(all.size(), page * PAGE_SIZE)));
        entity.put("page", pageEntity);
        return result(true, all.isEmpty() ? "暂无直播" : "", entity);
    }

    private Object liveInfo(Map<String, String> p) {
        JSONObject live = find(data.getJSONArray("lives"), intOf(p, "courseId"));
        if (live == null) {
            return result(false, "直播课程不存在", null);
        }
        JSONObject entity = (JSONObject) live.clone();
        JSONArray lessons = live.getJSONArray("lessons");
        JSONArray living = new JSONArray();
        int ended = 0;
        for (Object o : lessons) {
            JSONObject lesson = (JSONObject) o;
            if (lesson.getIntValue("livePlayStatu") == 1) {
                living.add(lesson);
            } else if (lesson.getIntValue("livePlayStatu") == 3) {
                ended++;
            }
        }
        JSONArray teachers = new JSONArray();
        for (Object id : live.getJSONArray("teachers")) {
            teachers.add(find(data.getJSONArray("teachers"), (Integer) id));
        }
        entity.remove("lessons");
        entity.remove("teachers");
        entity.put("towList", lessons);
        entity.put("livingList", living);
        entity.put("endCount", ended);
        entity.put("lessionnum", lessons.size());
        entity.put("teacherList", teachers);
        entity.put("isOk", bought(intOf(p, "userId"), live.getIntValue("id")));
        return result(true, "", entity);
    }

    // ---------------------------------------------------------------- helpers

    public static JSONObject result(boolean success, String message, Object entity) {
        JSONObject out = new JSONObject(new LinkedHashMap<>());
        out.put("success", success);
        out.put("message", message);
        out.put("entity", entity);
        return out;
    }

    public static JSONObject find(JSONArray array, int id) {
        for (Object o : array) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    public static int intOf(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void parse(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            try (InputStream in = ex.getRequestBody()) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(in);
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                    parse(new String(body, StandardCharsets.UTF_8), params);
                }
            }
            params.put("_path", path);
            Route route;
            synchronized (this) {
                route = routes.get(path);
                if (route == null) {
                    Map.Entry<String, Route> below = routes.floorEntry(path);
                    if (below != null && below.getKey().endsWith("/") && path.startsWith(below.getKey())) {
                        route = below.getValue();
                    }
                }
            }
            if (route != null) {
                Object answer;
                synchronized (this) {
                    answer = route.answer(params);
                }
                if (answer == null) {
                    send(ex, 404, "{\"code\":404,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, (answer instanceof String ? (String) answer : JSON.toJSONString(answer))
                            .getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            serveFile(ex, path);
        } catch (Exception e) {
            send(ex, 500, ("{\"code\":500,\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Files under stubs/backend/files, with Range requests answered 206 so downloads can resume. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        File base = new File(dir, "files").getCanonicalFile();
        File file = new File(base, path).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath()) || !file.isFile()) {
            send(ex, 404, "{\"code\":404,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = file.length();
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-'));
            from = start.isEmpty() ? 0 : Long.parseLong(start);
            if (from >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        ex.sendResponseHeaders(range != null ? 206 : 200, length - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

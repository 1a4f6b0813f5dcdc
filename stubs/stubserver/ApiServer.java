/*
 * Stand-in for the app's own backend (HttpModel.Url), which cannot be had: a small working
 * replacement on loopback (the JDK's com.sun.net.httpserver). State is kept in memory, seeded from
 * stubs/api-data.json (the system property rufeng.api.data names another file); every answer is
 * computed from that state and the request. Signed calls are checked as
 * sign == md5((uid + token).toLowerCase()). Files under /files/ (apk, recordings, blackboard
 * images) and /Public/Home/images/ (banner slides, article covers) are made from the data file's
 * "files" at start: a byte count, or for an image the width, height and colour of a solid PNG.
 * start() points the app at it by setting rufeng.api.url.
 * Choices the app's code leaves open: noteList with a ccid lists that lesson's notes (type "1": only
 * the user's own), without one all the user's notes; roomMemberList lists those who asked for the
 * lesson (DoPlay, PublicPlay, ChongLian); myApply's credential_status is 0 none, 1 under review,
 * 2 issued; userInfoEdit takes wx_nickname, truename, mobile and email; courseRecordList gives each
 * recording its lesson's id as id (RecordListActivity hands it on as the lesson's).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Handlers fetch rows through all, find and need, which hand back the live JSONObjects inside db,
 * so a put on a found row changes what every later request and state() see; copy is used wherever
 * an answer adds fields that must not be stored. Nothing is ever written back to the data file.
 */
public class ApiServer {
    /**
     * Set by the first start only; reset and state dereference it, so calling either before start
     * throws NullPointerException.
     */
    private static ApiServer running;
    /**
     * Keyed by the request path without its leading slash, e.g. "Home/ApiShow/slides"; filled by
     * routes() after server.start(), but start() hands out base only once listen returns, so
     * callers see the full map.
     */
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    /**
     * Keyed by bare file name: serve keeps only the last path segment, so "files/x.png" and
     * "Public/Home/images/x.png" give the same bytes.
     */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /**
     * The whole parsed data file; load replaces it wholesale, so a reference taken from state()
     * before reset goes stale.
     */
    private JSONObject db;
    /**
     * Ends with a slash; file(), slides and the share answers append relative paths to it.
     */
    private String base;
    /**
     * One counter for new user ids, works and prepay ids; pre-incremented, so the first id handed
     * out is "1001". load does not touch it, so ids keep rising across reset.
     */
    private int nextId = 1000;

    interface Handler {
        /**
         * p holds the decoded form fields; user is the row whose sign checked out, or null when
         * the request carried no sign, and a handler that reads u then throws
         * NullPointerException, which answer reports as a server error. A String result becomes
         * msg, a Raw is sent as is, anything else becomes result.
         */
        Object handle(Map<String, String> p, JSONObject user) throws Exception;
    }

    /** Thrown by a handler to answer status 0 with a message. */
    static class Refused extends Exception {
        Refused(String msg) {
            super(msg);
        }
    }

    /** Starts the server once per JVM and sets rufeng.api.url to it; answers its base url. */
    public static synchronized String start() throws Exception {
        // Only the first call builds and binds the server; later calls reuse it but still set the
        // property again.
        if (running == null) {
            running = new ApiServer();
            running.listen();
        }
        System.setProperty("rufeng.api.url", running.base);
        return running.base;
    }

    /** Puts the state back to the data file's, as at start. */
    public static synchronized void reset() throws Exception {
        // Rebuilds db and the file map from the data file; routes, the port and nextId stay as
        // they are.
        running.load();
    }

    public static synchronized JSONObject state() {
        // The live state, not a copy: changes made by the caller are what the next request sees.
        return running.db;
    }

    private void listen() throws Exception {
        // Loading first makes a missing or malformed data file fail start() before any socket is
        // bound.
        load();
        // Port 0 lets the OS pick a free port, and backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Daemon threads keep the server from holding the JVM open once the tests finish.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-standin");
            t.setDaemon(true);
            return t;
        }));
        // One context on "/" catches every path; serve does the routing itself.
        server.createContext("/", this::serve);
        server.start();
        // The port is read back from the bound socket, since port 0 was only a request for any
        // free one.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        routes();
    }

    private void load() throws Exception {
        // A relative path resolves against the JVM's working directory.
        String path = System.getProperty("rufeng.api.data", "stubs/api-data.json");
        db = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        // The "files" object must exist: getJSONObject throws otherwise and start fails.
        JSONObject sizes = db.getJSONObject("files");
        files.clear();
        for (java.util.Iterator<String> it = sizes.keys(); it.hasNext(); ) {
            String name = it.next();
            // An object value describes an image; any other value must be a byte count.
            if (sizes.get(name) instanceof JSONObject) {
                files.put(name, image(sizes.getJSONObject(name)));
                continue;
            }
            // The content repeats the file's own name plus a newline until the count is met, so
            // files can be told apart by their bytes; e.g. "a.apk" with 10 gives "a.apk\na.ap",
            // and 0 gives an empty file.
            byte[] data = new byte[sizes.getInt(name)];
            byte[] pattern = (name + "\n").getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < data.length; i++) data[i] = pattern[i % pattern.length];
            files.put(name, data);
        }
    }

    /** A PNG of one solid colour: the data file gives its width, height and color. */
    private static byte[] image(JSONObject spec) throws Exception {
        int w = spec.getInt("width"), h = spec.getInt("height");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        // The colour is read as hex after dropping its first character, e.g. "#ff8800" gives
        // 0xff8800; TYPE_INT_RGB has no alpha, so six hex digits are what this expects.
        Arrays.fill(pixels, Integer.parseInt(spec.getString("color").substring(1), 16));
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void serve(HttpExchange ex) throws IOException {
        // getPath leaves out the query string, so parameters put in the URL are never seen; form
        // reads only the body.
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        int code = 200;
        // All reading and changing of db and files happens under this one lock, so the pool's
        // threads run handlers one at a time; the response is written after the lock is released.
        synchronized (this) {
            if (path.startsWith("files/") || path.startsWith("Public/Home/images/")) {
                // A missing file answers 404 with plain text rather than a JSON refusal.
                out = files.get(path.substring(path.lastIndexOf('/') + 1));
                if (out == null) {
                    code = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                }
            } else {
                // Exact match only, so a trailing slash or different case also gives 404.
                Handler h = routes.get(path);
                if (h == null) {
                    code = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                } else {
                    out = answer(h, form(ex)).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        // A zero length here makes HttpServer send the body chunked, which is what an empty file
        // from the data file gets.
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Parses the body as application/x-www-form-urlencoded whatever the method: pairs with no '='
     * or an empty name are dropped, a repeated name keeps its last value, and an empty body gives
     * an empty map.
     */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : buf.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // URLDecoder also turns '+' into a space.
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private JSONObject answer(Handler h, Map<String, String> p) {
        try {
            JSONObject res = new JSONObject();
            JSONObject user = null;
            // Only requests that carry sign are checked; without it the handler runs with user
            // null.
            if (p.containsKey("sign")) {
                user = find("users", "uid", p.get("uid"));
                // The expected sign is the lower-case hex md5 of uid and token joined and
                // lowercased; e.g. uid "7" with token "AbC" needs md5("7abc"). An unknown uid and
                // a wrong sign give the same refusal.
                if (user == null || !md5((user.getString("uid") + user.getString("token")).toLowerCase()).equals(p.get("sign"))) {
                    throw new Refused("签名错误，请重新登录");
                }
            }
            Object result = h.handle(p, user);
            // Raw skips the status/msg/result envelope entirely.
            if (result instanceof Raw) return ((Raw) result).body;
            res.put("status", 1);
            if (result instanceof String) {
                res.put("msg", result);
            } else {
                res.put("msg", "成功");
                // A handler returning null gives "result": null, which several list routes use for
                // an empty list.
                res.put("result", result == null ? JSONObject.NULL : result);
            }
            return res;
        } catch (Refused e) {
            return refusal(e.getMessage());
        } catch (Exception e) {
            // Any other exception, including JSONException for a field the data file lacks,
            // reports its class and message.
            return refusal("服务器错误：" + e);
        }
    }

    /**
     * Wraps the checked JSONException so refusal can be called from inside the catch blocks of
     * answer.
     */
    private static JSONObject refusal(String msg) {
        try {
            return new JSONObject().put("status", 0).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 32 lower-case hex digits; masking with 0xff stops negative bytes printing as ffffffxx, and
     * %02x keeps leading zeros.
     */
    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---- state helpers ----

    private static JSONObject copy(JSONObject o) throws JSONException {
        // A deep copy by round trip through text, so fields added to the result never reach db.
        return new JSONObject(o.toString());
    }

    private static boolean contains(JSONArray a, String value) throws JSONException {
        // A null array counts as empty.
        for (int i = 0; a != null && i < a.length(); i++) if (a.getString(i).equals(value)) return true;
        return false;
    }

    /**
     * key null returns every row. Values are compared as text, so a number 5 in the data matches
     * "5"; a row lacking key compares as "null", and a null value (a parameter not sent) matches
     * no row.
     */
    private List<JSONObject> all(String table, String key, String value) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray rows = db.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (key == null || String.valueOf(row.opt(key)).equals(value)) out.add(row);
        }
        return out;
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        List<JSONObject> rows = all(table, key, value);
        // First match in table order, or null.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Like find, but a missing row becomes a refusal carrying msg.
     */
    private JSONObject need(String table, String key, String value, String msg) throws Refused, JSONException {
        JSONObject row = find(table, key, value);
        if (row == null) throw new Refused(msg);
        return row;
    }

    private String newId() {
        return String.valueOf(++nextId);
    }

    private static long now() {
        // Seconds since the epoch, the unit every addtime and timestamp here uses.
        return System.currentTimeMillis() / 1000;
    }

    private String file(String name) {
        return base + "files/" + name;
    }

    private JSONObject userInfo(String uid) throws JSONException {
        JSONObject u = find("users", "uid", uid);
        // Throws NullPointerException for a uid with no user row, which answer reports as a server
        // error; absent profile fields come out as "".
        return new JSONObject().put("uid", uid).put("wx_nickname", u.optString("wx_nickname")).put("headimgurl", u.optString("headimgurl"));
    }

    /**
     * The parameter naming the lesson differs by route (ctid, id, ccid), hence the key argument.
     */
    private JSONObject lesson(Map<String, String> p, String key) throws Refused, JSONException {
        return need("lessons", "id", p.get(key), "课程不存在");
    }

    private JSONObject classOf(JSONObject lesson) throws JSONException {
        return find("classes", "id", lesson.getString("cid"));
    }

    private JSONObject teacherOnly(JSONObject lesson, JSONObject user) throws Refused, JSONException {
        // The class owner is the lesson's teacher; returning the lesson lets callers chain on it.
        if (!classOf(lesson).getString("uid").equals(user.getString("uid"))) throw new Refused("只有本课老师可以操作");
        return lesson;
    }

    /**
     * The class owner counts as enrolled even though absent from students, so teachers see their
     * own classes in myCourse and pass play's check.
     */
    private boolean enrolled(JSONObject cls, String uid) throws JSONException {
        JSONArray students = cls.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) if (students.getString(i).equals(uid)) return true;
        return cls.getString("uid").equals(uid);
    }

    private JSONObject publishedRecord(JSONObject lesson) throws JSONException {
        for (JSONObject r : all("records", "ccid", lesson.getString("id"))) {
            // optString makes a record without record_status count as unpublished; only "1" is
            // published.
            if ("1".equals(r.optString("record_status"))) return r;
        }
        return null;
    }

    private JSONArray works(JSONObject lesson, String exceptUid) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject w : all("works", "ccid", lesson.getString("id"))) {
            // exceptUid null keeps every work, since equals(null) is false.
            if (w.getString("uid").equals(exceptUid)) continue;
            out.put(workRow(w));
        }
        return out;
    }

    private JSONObject workRow(JSONObject w) throws JSONException {
        JSONObject info = userInfo(w.getString("uid"));
        return new JSONObject().put("id", w.getString("id")).put("content", w.getString("content"))
                .put("addtime", w.getLong("addtime")).put("score", w.optString("score"))
                .put("comment_number", all("comments", "hid", w.getString("id")).size())
                .put("userInfo", info).put("wx_nickname", info.getString("wx_nickname")).put("headimgurl", info.getString("headimgurl"));
    }

    private JSONObject applyRow(JSONObject a) throws JSONException {
        JSONObject cls = find("classes", "id", a.getString("cid"));
        // Needs the class owner's user row to carry a teacher object; without one getJSONObject
        // throws and the request fails as a server error.
        return copy(a).put("title", cls.getString("title")).put("price", cls.getString("price"))
                .put("jiangshi_name", find("users", "uid", cls.getString("uid")).getJSONObject("teacher").getString("name"));
    }

    /** The lesson of ctid, with the user counted among those in its room. */
    private JSONObject watch(Map<String, String> p, JSONObject user) throws Refused, JSONException {
        JSONObject lesson = lesson(p, "ctid");
        JSONArray watchers = lesson.optJSONArray("watchers");
        if (watchers == null) lesson.put("watchers", watchers = new JSONArray());
        if (!contains(watchers, user.getString("uid"))) watchers.put(user.getString("uid"));
        return lesson;
    }

    /** DoPlay and PublicPlay (isDing): the lesson's stream or its recording, its reservations. */
    private JSONObject play(Map<String, String> p, JSONObject user) throws Refused, JSONException {
        JSONObject lesson = watch(p, user);
        JSONObject cls = classOf(lesson);
        // Only classes with is_public 0 require enrolment.
        if (cls.getInt("is_public") == 0 && !enrolled(cls, user.getString("uid"))) throw new Refused("请先报名该课程");
        JSONArray booked = lesson.optJSONArray("booked");
        JSONObject record = publishedRecord(lesson);
        JSONObject res = new JSONObject().put("pull_flow_addr", "rtmp://live.standin/rufeng/" + lesson.getString("id"))
                .put("hx_room_id", "room" + lesson.getString("id"))
                .put("number", booked == null ? 0 : booked.length())
                .put("is_student", booked != null && contains(booked, user.getString("uid")) ? 1 : 0);
        JSONObject info = new JSONObject().put("start_time", lesson.getLong("start_time"));
        // A recording is offered only when a published record exists and the lesson is not live;
        // e.g. online "1" with a published record still answers record_status "0", the stream.
        if (record != null && !"1".equals(lesson.getString("online"))) {
            res.put("record_status", "1");
            info.put("record_path", file(record.getString("file"))).put("record_name", record.getString("record_name"));
        } else {
            res.put("record_status", "0");
        }
        return res.put("recordInfo", info);
    }

    private JSONArray slides(String tid) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : all("slides", "tid", tid)) {
            String url = s.getString("url");
            // A relative slide url gets base prepended on a copy, e.g. "Public/Home/images/s1.png"
            // becomes base plus that; empty or absolute urls go out as the stored row.
            out.put(url.isEmpty() || url.startsWith("http") ? s : copy(s).put("url", base + url));
        }
        return out;
    }

    private JSONArray classRows(List<JSONObject> classes, String uid, boolean withLessons) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : classes) {
            // Copies so students can be dropped from the answer without removing it from db.
            JSONObject row = copy(c);
            row.remove("students");
            // view is ten per lesson, e.g. a class with 3 lessons shows 30.
            row.put("selfCourse", c.getString("uid").equals(uid) ? 1 : 0).put("view", all("lessons", "cid", c.getString("id")).size() * 10)
                    .put("is_goumai", enrolled(c, uid) ? 1 : 0);
            if (withLessons) {
                JSONArray content = new JSONArray();
                for (JSONObject l : all("lessons", "cid", c.getString("id"))) {
                    content.put(new JSONObject().put("id", l.getString("id")).put("title", l.getString("title")).put("online", l.getString("online")));
                }
                // A class without lessons gives Content null rather than an empty array.
                row.put("Content", content.length() == 0 ? JSONObject.NULL : content);
            }
            out.put(row);
        }
        return out;
    }

    private void routes() {
        routes.put("Home/ApiUser/thirdLogin", (p, u) -> {
            // Needs no sign: this is how a user first gets uid and token.
            String openid = p.getOrDefault("openid", "");
            if (openid.isEmpty()) throw new Refused("微信授权失败");
            JSONObject user = find("users", "openid", openid);
            if (user == null) {
                // A first login makes the user: the token is the first 12 hex digits of md5 of
                // openid plus the current second, and mobile "0" stands for no number bound yet.
                user = new JSONObject().put("uid", newId()).put("openid", openid).put("token", md5(openid + now()).substring(0, 12))
                        .put("mobile", "0").put("truename", "").put("email", "");
                db.getJSONArray("users").put(user);
            }
            // Every login overwrites these from the request; org.json's put with null removes the
            // key, so a field not sent is dropped from the user.
            user.put("wx_nickname", p.get("nickname")).put("headimgurl", p.get("headimgurl")).put("sex", p.get("sex")).put("unionid", p.get("unionid"));
            return new JSONObject().put("uid", user.getString("uid")).put("token", user.getString("token")).put("mobile", user.getString("mobile"));
        });
        routes.put("Home/ApiMember/bindMobile", (p, u) -> {
            String mobile = p.getOrDefault("mobile", "");
            // Eleven digits starting with 1; the uniqueness check below matches every user, so
            // re-binding one's own number is refused too.
            if (!mobile.matches("1\\d{10}")) throw new Refused("手机号格式不正确");
            if (find("users", "mobile", mobile) != null) throw new Refused("该手机号已绑定其他账号");
            u.put("mobile", mobile);
            return new JSONObject().put("uid", u.getString("uid")).put("token", u.getString("token")).put("mobile", mobile);
        });
        routes.put("Home/ApiCommon/version", (p, u) -> {
            JSONObject v = db.getJSONObject("version");
            JSONObject res = new JSONObject();
            // msg carries the numeric version code, which the envelope in answer cannot express,
            // hence Raw.
            res.put("status", 1).put("msg", v.getInt("code")).put("result", new JSONObject().put("apk_path", file(v.getString("apk"))));
            return new Raw(res);
        });
        routes.put("Home/ApiUser/JPushReg", (p, u) -> {
            if (p.getOrDefault("reg_id", "").isEmpty()) throw new Refused("reg_id 不能为空");
            u.put("reg_id", p.get("reg_id"));
            return "注册成功";
        });
        routes.put("Home/ApiShow/article", (p, u) -> {
            JSONArray out = new JSONArray();
            // Covers point at the image route and are looked up by name "article<id>.png", so the
            // data file's files need that entry or the cover gives 404.
            for (JSONObject a : all("articles", null, null)) out.put(copy(a).put("cover_pic", base + "Public/Home/images/article" + a.getString("id") + ".png"));
            return out;
        });
        // Without tid no slide matches and the list is empty.
        routes.put("Home/ApiShow/slides", (p, u) -> slides(p.get("tid")));
        routes.put("Home/ApiShow/myCourse", (p, u) -> {
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject c : all("classes", null, null)) if (enrolled(c, u.getString("uid"))) mine.add(c);
            // An empty list is a refusal here, not an empty result.
            if (mine.isEmpty()) throw new Refused("暂无课程");
            return classRows(mine, u.getString("uid"), true);
        });
        routes.put("Home/ApiShow/showLive", this::play);
        routes.put("Home/ApiShow/showPublicLive", this::play);
        routes.put("Home/ApiShow/addPublicCourseStudents", (p, u) -> {
            JSONObject lesson = lesson(p, "ctid");
            JSONArray booked = lesson.optJSONArray("booked");
            if (booked == null) lesson.put("booked", booked = new JSONArray());
            // A second booking by the same user is refused.
            if (contains(booked, u.getString("uid"))) throw new Refused("您已预定");
            booked.put(u.getString("uid"));
            return "预定成功";
        });
        routes.put("Home/ApiShow/startShow", (p, u) -> {
            JSONObject lesson = teacherOnly(lesson(p, "ctid"), u);
            // Marks the lesson live, which play reads to prefer the stream over a recording.
            lesson.put("online", "1");
            String homework = lesson.getString("homework");
            return new JSONObject().put("push_flow_addr", "rtmp://push.standin/rufeng/" + lesson.getString("id"))
                    .put("roomid", "video" + lesson.getString("id")).put("hx_room_id", "room" + lesson.getString("id"))
                    .put("is_homework", homework.isEmpty() ? 0 : 1).put("homework", homework);
        });
        routes.put("Home/ApiShow/closeShow", (p, u) -> {
            teacherOnly(lesson(p, "ctid"), u).put("online", "0");
            return "直播已关闭";
        });
        routes.put("Home/ApiShow/myCourseInfo", (p, u) -> {
            JSONObject lesson = watch(p, u);
            List<JSONObject> boards = all("blackboards", "ccid", lesson.getString("id"));
            // online is stored as text and parsed here, so a non-numeric value fails as a server
            // error.
            return new JSONObject().put("online", Integer.parseInt(lesson.getString("online")))
                    .put("jiangshi", userInfo(classOf(lesson).getString("uid"))).put("homework", lesson.getString("homework"))
                    .put("cid", lesson.getString("cid"))
                    .put("blackboard_path", boards.isEmpty() ? "" : file(boards.get(boards.size() - 1).getString("file")));
        });
        routes.put("Home/ApiShow/roomMemberList", (p, u) -> {
            JSONArray out = new JSONArray();
            JSONArray watchers = lesson(p, "ctid").optJSONArray("watchers");
            // Watchers are listed in the order they first watched.
            for (int i = 0; watchers != null && i < watchers.length(); i++) out.put(userInfo(watchers.getString(i)));
            return out;
        });
        routes.put("Home/ApiShow/Blackboard", (p, u) -> {
            JSONArray out = new JSONArray();
            for (JSONObject b : all("blackboards", "ccid", lesson(p, "ctid").getString("id"))) out.put(new JSONObject().put("blackboard_path", file(b.getString("file"))));
            return out.length() == 0 ? null : out;
        });
        routes.put("Home/ApiShow/courseRecordList", (p, u) -> {
            JSONArray out = new JSONArray();
            for (JSONObject l : all("lessons", "cid", p.get("cid"))) {
                for (JSONObject r : all("records", "ccid", l.getString("id"))) {
                    // Only published records; copy keeps the replaced id out of db.
                    if ("1".equals(r.getString("record_status"))) out.put(copy(r).put("id", l.getString("id")).put("record_path", file(r.getString("file"))));
                }
            }
            return out.length() == 0 ? null : out;
        });
        routes.put("Home/ApiShow/upRecord", (p, u) -> {
            JSONObject lesson = teacherOnly(lesson(p, "ctid"), u);
            JSONArray out = new JSONArray();
            // Every record, published or not, as the live rows.
            for (JSONObject r : all("records", "ccid", lesson.getString("id"))) out.put(r);
            return out;
        });
        routes.put("Home/ApiShow/editRecord", (p, u) -> {
            JSONObject r = need("records", "id", p.get("id"), "录播不存在");
            teacherOnly(find("lessons", "id", r.getString("ccid")), u);
            String name = p.getOrDefault("record_name", "").trim();
            // A name is required even when the call only publishes.
            if (name.isEmpty()) throw new Refused("名称不能为空");
            r.put("record_name", name);
            if (p.containsKey("record_status")) {
                // Any value sent is stored, e.g. "1" publishes and "0" withdraws.
                r.put("record_status", p.get("record_status"));
                return "发布成功";
            }
            return "修改成功";
        });
        routes.put("Home/ApiShow/myHomeWork", (p, u) -> {
            JSONObject lesson = lesson(p, "id");
            JSONObject mine = null;
            // Keeps the last matching work, though doHomeWork stores at most one per user and
            // lesson.
            for (JSONObject w : all("works", "ccid", lesson.getString("id"))) if (w.getString("uid").equals(u.getString("uid"))) mine = workRow(w);
            JSONObject my = new JSONObject().put("Con", new JSONObject().put("homework", lesson.getString("homework")));
            if (mine != null) my.put("myworke", mine);
            return new JSONObject().put("myHomeWork", my).put("classmate", works(lesson, u.getString("uid")));
        });
        routes.put("Home/ApiShow/doHomeWork", (p, u) -> {
            JSONObject lesson = lesson(p, "ccid");
            String content = p.getOrDefault("content", "").trim();
            // Empty content is refused before the lesson's homework is checked.
            if (content.isEmpty()) throw new Refused("内容不能为空");
            if (lesson.getString("homework").isEmpty()) throw new Refused("老师还没布置作业");
            for (JSONObject w : all("works", "ccid", lesson.getString("id"))) {
                if (w.getString("uid").equals(u.getString("uid"))) {
                    // A resubmission replaces content and addtime in place and keeps any score.
                    w.put("content", content).put("addtime", now());
                    return "作业已更新";
                }
            }
            db.getJSONArray("works").put(new JSONObject().put("id", newId()).put("ccid", lesson.getString("id")).put("uid", u.getString("uid"))
                    .put("content", content).put("addtime", now()).put("score", ""));
            return "作业提交成功";
        });
        // Lists all works on the lesson, none excluded.
        routes.put("Home/ApiShow/homeworkList", (p, u) -> new JSONObject().put("works", works(teacherOnly(lesson(p, "ccid"), u), null)));
        routes.put("Home/ApiShow/giveScore", (p, u) -> {
            JSONObject w = need("works", "id", p.get("id"), "作业不存在");
            teacherOnly(find("lessons", "id", w.getString("ccid")), u);
            // Exactly one letter A to D, case-sensitive.
            if (!p.getOrDefault("score", "").matches("[ABCD]")) throw new Refused("评分只能是 A、B、C、D");
            w.put("score", p.get("score"));
            return "评分成功";
        });
        routes.put("Home/ApiShow/addComment", (p, u) -> {
            // The work must exist, but anyone signed in may comment on it.
            need("works", "id", p.get("hid"), "作业不存在");
            String content = p.getOrDefault("content", "").trim();
            if (content.isEmpty()) throw new Refused("评论内容不能为空");
            db.getJSONArray("comments").put(new JSONObject().put("hid", p.get("hid")).put("uid", u.getString("uid")).put("content", content).put("addtime", now()));
            return "评论成功";
        });
        routes.put("Home/ApiShow/commentList", (p, u) -> {
            List<JSONObject> all = all("comments", "hid", p.get("hid"));
            // A page holds 10 comments; p=2 reads indices 10 to 19, a page of 0 or less starts
            // below zero and returns no rows, and a non-number fails as a server error.
            int page = Integer.parseInt(p.getOrDefault("p", "1"));
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * 10; i >= 0 && i < Math.min(all.size(), page * 10); i++) {
                JSONObject c = all.get(i);
                rows.put(new JSONObject().put("content", c.getString("content")).put("addtime", c.getLong("addtime")).put("userInfo", userInfo(c.getString("uid"))));
            }
            // Ceiling of count over 10: 0 comments give 0 pages, 10 give 1, 11 give 2.
            return new JSONObject().put("pageTotal", (all.size() + 9) / 10).put("commentList", rows);
        });
        routes.put("Home/ApiShow/noteList", (p, u) -> {
            JSONArray out = new JSONArray();
            String ccid = p.getOrDefault("ccid", "");
            for (JSONObject n : all("notes", null, null)) {
                boolean own = n.getString("uid").equals(u.getString("uid"));
                // Without ccid only own notes pass; with ccid a note must be on that lesson, and
                // type "1" further limits it to own notes, e.g. another user's note on the lesson
                // passes for type "0" but not "1".
                if (ccid.isEmpty() ? own : n.getString("ccid").equals(ccid) && (own || !"1".equals(p.get("type")))) {
                    out.put(copy(n).put("wx_nickname", userInfo(n.getString("uid")).getString("wx_nickname"))
                            .put("title", find("lessons", "id", n.getString("ccid")).getString("title")));
                }
            }
            JSONObject res = new JSONObject();
            // mynote is left out rather than sent empty when no note matches.
            if (out.length() > 0) res.put("mynote", out);
            return res;
        });
        routes.put("Home/ApiMember/userInfo", (p, u) -> {
            JSONObject res = new JSONObject();
            // Missing fields come out as "".
            for (String k : new String[] { "headimgurl", "wx_nickname", "mobile", "truename", "email" }) res.put(k, u.optString(k));
            return res;
        });
        routes.put("Home/ApiMember/userInfoEdit", (p, u) -> {
            if (p.getOrDefault("wx_nickname", "").trim().isEmpty()) throw new Refused("昵称不能为空");
            // Only fields present in the request change; any others are ignored.
            for (String k : new String[] { "wx_nickname", "truename", "mobile", "email" }) if (p.containsKey(k)) u.put(k, p.get(k));
            return "修改成功";
        });
        routes.put("Home/ApiShow/userInfo", (p, u) -> {
            // member_id names the teacher to show, not the caller.
            JSONObject t = need("users", "uid", p.get("member_id"), "讲师不存在");
            JSONObject info = t.optJSONObject("teacher");
            if (info == null) throw new Refused("该用户不是讲师");
            List<JSONObject> paid = new ArrayList<JSONObject>();
            List<JSONObject> open = new ArrayList<JSONObject>();
            // Classes split by is_public: 1 goes to the open list, anything else to the paid one.
            for (JSONObject c : all("classes", "uid", t.getString("uid"))) (c.getInt("is_public") == 1 ? open : paid).add(c);
            JSONArray articles = new JSONArray();
            for (JSONObject a : all("articles", "uid", t.getString("uid"))) {
                // Only articles with is_zl 1 are listed, and their addtime comes from create_time.
                if (a.getInt("is_zl") == 1) articles.put(new JSONObject().put("id", a.getString("id")).put("title", a.getString("title")).put("addtime", a.getLong("create_time")).put("view", a.getString("view")));
            }
            return new JSONObject().put("userInfo", new JSONObject().put("teacher_name", info.getString("name")).put("teacher_intro", info.getString("intro"))
                    .put("teacher_pic_path", info.getString("pic")).put("teacher_level", info.getString("level")))
                    .put("Course_list", classRows(paid, u.getString("uid"), false)).put("wenzhang", articles)
                    .put("wei_info", new JSONObject().put("Course_list", classRows(open, u.getString("uid"), false)));
        });
        routes.put("Home/ApiShow/articleInfo", (p, u) -> {
            JSONObject a = need("articles", "id", p.get("id"), "文章不存在");
            return new JSONObject().put("title", a.getString("title")).put("content", a.getString("content"));
        });
        routes.put("Home/Apishare/share", (p, u) -> {
            if (p.getOrDefault("sid", "").isEmpty()) throw new Refused("分享内容不存在");
            String path = "/index.php?s=/Home/Share/index/type/" + p.get("type") + "/sid/" + p.get("sid") + ".html";
            // Sends the path both as msg/result and as info/url; unlike couresShare it is
            // relative, without base.
            return new Raw(new JSONObject().put("status", 1).put("msg", "成功").put("result", path).put("info", "成功").put("url", path));
        });
        routes.put("Home/Apishare/couresShare", (p, u) -> {
            JSONObject c = need("classes", "id", p.get("coures_id"), "课程不存在");
            return new Raw(new JSONObject().put("status", 1).put("info", "成功").put("url", base + "index.php?s=/Home/Public/bm/id/" + c.getString("id") + ".html"));
        });
        routes.put("Home/ApiOrder/pay", (p, u) -> {
            JSONObject c = need("classes", "id", p.get("course_id"), "课程不存在");
            for (JSONObject a : all("applies", "uid", u.getString("uid"))) {
                // Only an apply with pay_status 1 blocks signing up again.
                if (a.getString("cid").equals(c.getString("id")) && a.getInt("pay_status") == 1) throw new Refused("您已报名该课程");
            }
            // A price that parses to zero, "0" or "0.00", enrols at once and records a paid apply.
            if (Double.parseDouble(c.getString("price")) == 0) {
                c.getJSONArray("students").put(u.getString("uid"));
                db.getJSONArray("applies").put(new JSONObject().put("uid", u.getString("uid")).put("cid", c.getString("id")).put("addtime", now()).put("pay_status", 1).put("credential_status", 0));
                return "报名成功";
            }
            // A priced class records an unpaid apply tied to this prepay id and answers the fields
            // for a WeChat Pay request.
            String prepay = "wx" + newId();
            db.getJSONArray("applies").put(new JSONObject().put("uid", u.getString("uid")).put("cid", c.getString("id")).put("addtime", now()).put("pay_status", 0).put("credential_status", 0).put("prepayid", prepay));
            return new JSONObject().put("appid", "YOUR_WECHAT_APP_ID").put("partnerid", "standin").put("prepayid", prepay).put("package", "Sign=WXPay")
                    .put("noncestr", md5(prepay).substring(0, 16)).put("timestamp", now()).put("sign", md5(prepay + c.getString("price")).toUpperCase());
        });
        routes.put("Home/ApiMember/myHonor", (p, u) -> {
            JSONArray out = new JSONArray();
            // The honor rows go out live, exactly as stored.
            for (JSONObject h : all("honors", "uid", u.getString("uid"))) out.put(h);
            return out;
        });
        routes.put("Home/ApiMember/myworkes", (p, u) -> {
            JSONArray out = new JSONArray();
            for (JSONObject w : all("works", "uid", u.getString("uid"))) {
                JSONObject lesson = find("lessons", "id", w.getString("ccid"));
                JSONObject teacher = userInfo(classOf(lesson).getString("uid"));
                // teacher_name and teacher_path come from the class owner's WeChat nickname and
                // avatar, not the teacher profile.
                out.put(workRow(w).put("ccid", lesson.getString("id")).put("title", lesson.getString("title")).put("homework", lesson.getString("homework"))
                        .put("teacher_name", teacher.getString("wx_nickname")).put("teacher_path", teacher.getString("headimgurl")));
            }
            return out;
        });
        routes.put("Home/ApiMember/myApply", (p, u) -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : all("applies", "uid", u.getString("uid"))) out.put(applyRow(a));
            // null rather than an empty array when the user has no applies.
            return out.length() == 0 ? null : out;
        });
    }

    /** A handler's whole answer, for the endpoints whose answer has another shape. */
    static class Raw {
        /**
         * Sent verbatim by answer in place of the usual envelope.
         */
        final JSONObject body;

        Raw(JSONObject body) {
            this.body = body;
        }
    }
}

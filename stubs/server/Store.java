package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/**
 * What the backend stand-in holds: tables of JSON rows (users, songs, works, comments, follows,
 * ...), first read from seed/seed.json, then changed by the requests, kept in memory for the run.
 * A row's keys are the JSON keys the app's beans read. Text values starting with "files/" name a
 * file this server serves (seed files or uploads) and go out as full URLs.
 */
final class Store {

    static final String FILES = "files/";
    static final int PAGE_SIZE = 10;

    String baseUrl = "";
    private final File seedDir;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    final JsonObject config;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 5000;
    final Random random = new Random();

    Store(File seedDir) {
        this.seedDir = seedDir;
        byte[] seed = BackendServer.readFile(new File(seedDir, "seed.json"));
        if (seed == null) {
            throw new IllegalStateException("no seed at " + new File(seedDir, "seed.json").getAbsolutePath()
                    + " (set -Dtosing.server.seed)");
        }
        JsonObject root = JsonParser.parseString(new String(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        config = root.has("config") ? root.getAsJsonObject("config") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = table(e.getKey());
                for (JsonElement r : e.getValue().getAsJsonArray()) {
                    rows.add(r.getAsJsonObject());
                }
            }
        }
    }

    // ---- tables

    List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(name, t);
        }
        return t;
    }

    JsonObject find(String table, String key, String value) {
        for (JsonObject r : table(table)) {
            if (value != null && value.equals(s(r, key))) {
                return r;
            }
        }
        return null;
    }

    JsonObject byId(String table, String id) {
        return find(table, "id", id);
    }

    List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : table(table)) {
            if (p.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    List<JsonObject> where(String table, String key, String value) {
        return where(table, r -> value != null && value.equals(s(r, key)));
    }

    /** Adds a row, giving it an id and a createDate when it has none. */
    JsonObject add(String table, JsonObject row) {
        if (!row.has("id")) {
            row.addProperty("id", newId());
        }
        if (!row.has("createDate")) {
            row.addProperty("createDate", now());
        }
        table(table).add(row);
        return row;
    }

    boolean remove(String table, Predicate<JsonObject> p) {
        return table(table).removeIf(p);
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    // ---- values

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.add((String) keyValues[i], BackendServer.GSON.toJsonTree(keyValues[i + 1]));
        }
        return o;
    }

    /** A copy of the row with the given keys dropped (e.g. a password). */
    static JsonObject copy(JsonObject row, String... drop) {
        JsonObject c = row.deepCopy();
        for (String k : drop) {
            c.remove(k);
        }
        return c;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Newest first, by createDate and then by id. */
    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> c = new ArrayList<>(rows);
        Collections.sort(c, Comparator.comparing((JsonObject r) -> s(r, "createDate"))
                .thenComparing(r -> n(r, "id")).reversed());
        return c;
    }


    // ---- users

    /** The user with this id, or null (also for an empty id). */
    JsonObject user(String id) {
        return id == null || id.isEmpty() ? null : byId("users", id);
    }

    /** A new account from config.newUser, with its own id, display number and invite code. */
    JsonObject newUser(String phone, String password) {
        JsonObject u = config.getAsJsonObject("newUser").deepCopy();
        String id = newId();
        u.addProperty("id", id);
        u.addProperty("myId", "1" + id);
        u.addProperty("name", s(u, "name") + id);
        u.addProperty("yaoqm", "TS" + id);
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        return add("users", u);
    }

    /** The level row of config.levels the user's points (jfsum) reach. */
    JsonObject level(JsonObject u) {
        JsonObject best = null;
        for (JsonElement e : config.getAsJsonArray("levels")) {
            JsonObject l = e.getAsJsonObject();
            if (n(u, "jfsum") >= n(l, "min")) {
                best = l;
            }
        }
        return best;
    }

    /** A user setting (config.personSet keys), "0" on / "1" off. */
    String setting(JsonObject u, String key) {
        JsonObject set = u.has("set") ? u.getAsJsonObject("set") : null;
        return set != null && set.has(key) ? s(set, key) : s(config.getAsJsonObject("personSet"), key);
    }

    int fans(String uid) {
        return where("follows", "hisId", uid).size();
    }

    int visitsToday(String uid) {
        String today = today();
        return where("visits", r -> uid.equals(s(r, "hisId")) && s(r, "createDate").startsWith(today)).size();
    }

    /** Visitor counts: today, in all, and the share of users with fewer visitors today ("83%"). */
    void addVisits(JsonObject view, String uid) {
        int today = visitsToday(uid);
        int fewer = 0;
        for (JsonObject o : table("users")) {
            if (visitsToday(s(o, "id")) < today) {
                fewer++;
            }
        }
        view.addProperty("todayFkNum", String.valueOf(today));
        view.addProperty("allFkNum", String.valueOf(where("visits", "hisId", uid).size()));
        view.addProperty("fkBfb", (table("users").size() < 2 ? 0 : fewer * 100 / (table("users").size() - 1)) + "%");
    }

    /** The User bean: the account without its secrets, plus what is computed from the other tables. */
    JsonObject userView(JsonObject u) {
        String id = s(u, "id");
        JsonObject v = copy(u, "password", "idCard", "invitedBy", "set", "sysReadAt", "positioning", "lng", "lat", "mfz", "batch");
        JsonObject l = level(u);
        v.addProperty("level", s(l, "level"));
        v.addProperty("levelName", s(l, "name"));
        v.addProperty("levelImg", s(l, "img"));
        v.addProperty("gznum", where("follows", "vipId", id).size());
        v.addProperty("fsnum", fans(id));
        v.addProperty("isqd", find("signIns", "key", id + "@" + today()) != null ? "0" : "1");
        v.addProperty("url", baseUrl + "share/home?id=" + id);
        addVisits(v, id);
        return v;
    }

    /** A user as a row of a people list (fans, nearby, search, blacklist, messages). */
    JsonObject personView(JsonObject u) {
        JsonObject l = level(u);
        return obj("id", s(u, "id"), "name", s(u, "name"), "imgHead", s(u, "imgHeadUrl"), "sex", s(u, "sex"),
                "level", s(l, "level"), "levelName", s(l, "name"), "levelImg", s(l, "img"));
    }

    // ---- works

    int flowersOf(String workId) {
        int sum = 0;
        for (JsonObject f : where("flowers", "ycId", workId)) {
            sum += n(f, "num");
        }
        return sum;
    }

    /** A work with its author, its song and its counts, under every key the work beans read. */
    JsonObject workView(JsonObject w, JsonObject viewer) {
        String id = s(w, "id");
        JsonObject author = user(s(w, "vipId"));
        JsonObject song = byId("songs", s(w, "songId"));
        JsonObject v = w.deepCopy();
        v.addProperty("ycId", id);
        v.addProperty("ycName", s(w, "name"));
        v.addProperty("ycVipId", s(w, "vipId"));
        v.addProperty("ycVipName", s(author, "name"));
        v.addProperty("vipName", s(author, "name"));
        v.addProperty("imgHead", s(author, "imgHeadUrl"));
        v.addProperty("songType", s(song, "type"));
        v.addProperty("songName", s(song, "name"));
        v.addProperty("singerName", s(song, "singerName"));
        v.addProperty("songImgAlbumUrl", s(song, "imgAlbumUrl"));
        v.addProperty("gcUrl", s(song, "gcUrl"));
        v.addProperty("ycDetailUrl", baseUrl + "share/work?id=" + id);
        v.addProperty("plnum", where("comments", "ycId", id).size());
        v.addProperty("xhnum", flowersOf(id));
        v.addProperty("xfnum", flowersOf(id));
        v.addProperty("zfnum", where("shares", "ycId", id).size());
        String me = s(viewer, "id");
        v.addProperty("gz", where("follows", r -> me.equals(s(r, "vipId")) && s(w, "vipId").equals(s(r, "hisId"))).isEmpty() ? "1" : "0");
        v.addProperty("sc", where("collects", r -> me.equals(s(r, "vipId")) && id.equals(s(r, "ycId"))).isEmpty() ? "1" : "0");
        return v;
    }

    List<JsonObject> workViews(List<JsonObject> works) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : works) {
            out.add(workView(w, null));
        }
        return out;
    }

    /** Works sorted by a count of their view, largest first (ties: newest first). */
    List<JsonObject> rankedBy(List<JsonObject> works, String count) {
        List<JsonObject> views = workViews(newestFirst(works));
        views.sort(Comparator.comparing((JsonObject r) -> n(r, count)).reversed());
        return views;
    }

    // ---- relations

    /** The remark row of what vipId set about hisId (bzname, unlook, unhelook), or null. */
    JsonObject relation(String vipId, String hisId) {
        for (JsonObject r : table("remarks")) {
            if (vipId.equals(s(r, "vipId")) && hisId.equals(s(r, "hisId"))) {
                return r;
            }
        }
        return null;
    }

    boolean blacklisted(String vipId, String hisId) {
        return !where("blacklist", r -> vipId.equals(s(r, "vipId")) && hisId.equals(s(r, "hisId"))).isEmpty();
    }

    /** Whether viewer may see author's works: neither hides them nor blacklisted the other. */
    boolean canSee(String viewer, String author) {
        if (viewer.equals(author)) {
            return true;
        }
        return !"0".equals(s(relation(viewer, author), "unlook")) && !"0".equals(s(relation(author, viewer), "unhelook"))
                && !blacklisted(viewer, author) && !blacklisted(author, viewer);
    }

    // ---- messages, coins, flowers, pictures

    /** Message type (PersonalMessageActivity) to the recipient's setting that turns it off. */
    private static final String[][] NOTICE_SETTING = {{"1", "xfs"}, {"2", "xpl"}, {"3", "plhf"}, {"4", "sdxh"},
            {"5", "xsc"}, {"6", "xzf"}};

    /** Leaves a message of this type for toVipId from fromVipId, unless it is to oneself or he turned it off. */
    void notify(String toVipId, String type, String fromVipId, String workId, String content) {
        JsonObject to = user(toVipId);
        if (to == null || toVipId.equals(fromVipId)) {
            return;
        }
        for (String[] t : NOTICE_SETTING) {
            if (t[0].equals(type) && "1".equals(setting(to, t[1]))) {
                return;
            }
        }
        add("messages", obj("toVipId", toVipId, "type", type, "hisId", fromVipId, "ycId", workId,
                "content", content, "read", false));
    }

    /** Changes a balance (qcbsum coins, xhsum flowers) and writes the change to its account log. */
    void change(JsonObject u, String balance, int amount, String remark) {
        int sum = n(u, balance) + amount;
        u.addProperty(balance, sum);
        add("qcbsum".equals(balance) ? "coinLog" : "flowerLog", obj("vipId", s(u, "id"), "remark", remark,
                "score", (amount >= 0 ? "+" : "") + amount, "curSum", String.valueOf(sum)));
    }

    void addCoins(JsonObject u, int amount, String remark) {
        change(u, "qcbsum", amount, remark);
    }

    /** Adds the points (jfsum, which make the level) config.points gives for this deed. */
    void points(JsonObject u, String deed) {
        u.addProperty("jfsum", n(u, "jfsum") + n(config.getAsJsonObject("points"), deed));
    }

    /** The picture of a request: its uploaded file (kept), else album photo photoId's; null if neither. */
    String pictureOf(BackendServer.Req q) {
        BackendServer.Upload f = q.file();
        if (f != null && f.bytes.length > 0) {
            return saveUpload(f);
        }
        JsonObject photo = byId("album", q.s("photoId"));
        return photo == null ? null : s(photo, "img");
    }

    /** The level page (Integral): points, level, rules and the ways to earn points. */
    JsonObject levelInfo(JsonObject u) {
        JsonObject l = level(u);
        JsonObject v = obj("jfsum", String.valueOf(n(u, "jfsum")), "levelName", s(l, "name"), "levelImg", s(l, "img"),
                "rule", s(config, "levelRule"));
        v.add("list", config.get("pointWays"));
        return v;
    }

    // ---- paging

    /**
     * One page of rows by the request's curPage (from 1) and pageSize (default PAGE_SIZE):
     * {curPage, pageSize, total, totalPage, last, results}. A page past the end has no results and
     * last=true.
     */
    static JsonObject page(List<JsonObject> rows, BackendServer.Req q) {
        int size = Math.max(1, q.i("pageSize", PAGE_SIZE));
        int cur = Math.max(1, q.i("curPage", 1));
        int from = Math.min(rows.size(), (cur - 1) * size);
        int to = Math.min(rows.size(), from + size);
        JsonArray results = new JsonArray();
        for (JsonObject r : rows.subList(from, to)) {
            results.add(r);
        }
        JsonObject p = new JsonObject();
        p.addProperty("curPage", cur);
        p.addProperty("pageSize", size);
        p.addProperty("total", rows.size());
        p.addProperty("totalPage", (rows.size() + size - 1) / size);
        p.addProperty("last", to >= rows.size());
        p.add("results", results);
        return p;
    }

    // ---- files

    /** Bytes of a served file: an upload, or a file in the seed folder's files/. */
    byte[] file(String path) {
        byte[] up;
        synchronized (uploads) {
            up = uploads.get(path);
        }
        if (up != null) {
            return up;
        }
        if (path.contains("..")) {
            return null;
        }
        return BackendServer.readFile(new File(seedDir, path));
    }

    /** Keeps an uploaded file and gives its "files/..." path. */
    String saveUpload(BackendServer.Upload u) {
        String name = u.fileName == null ? "" : u.fileName;
        int dot = name.lastIndexOf('.');
        String path = FILES + "up/" + newId() + (dot >= 0 ? name.substring(dot) : "");
        synchronized (uploads) {
            uploads.put(path, u.bytes);
        }
        return path;
    }

    String url(String filesPath) {
        return filesPath.startsWith(FILES) ? baseUrl + filesPath : filesPath;
    }

    /** The reply data as it goes out: "files/..." text becomes a full URL. */
    JsonElement out(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return e;
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            return p.isString() && p.getAsString().startsWith(FILES) ? new JsonPrimitive(url(p.getAsString())) : p;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(out(x));
            }
            return a;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            o.add(x.getKey(), out(x.getValue()));
        }
        return o;
    }
}

/*
 * Registers the discover routes. Each handler reads its request parameters through q, queries or
 * changes rows of the shared Store d, and answers with ok or fail. The nearby routes sort users by
 * the great-circle distance that km computes. changeLot keeps a batch counter on the user, so that
 * repeated calls go round the users who allow recommendation.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.Store.n;
import static server.Store.obj;
import static server.Store.page;
import static server.Store.s;

/**
 * Discover (DiscoverNet, DiyVedioNet): the singer-club feed, people and works nearby, the user
 * search and its recommendations, positioning, and the photo album.
 */
final class DiscoverHandlers {

    static void register(BackendServer server) {
        Store d = server.store;

        // The works and reposts of the user and of those he follows; type "1" originals only, "2" reposts only.
        server.route("vip/gyqIndex.do", q -> {
            JsonObject me = d.user(q.s("id"));
            if (me == null) {
                return fail("请先登录");
            }
            String myId = s(me, "id");
            List<String> circle = new ArrayList<>();
            circle.add(myId);
            for (JsonObject f : d.where("follows", "vipId", myId)) {
                circle.add(s(f, "hisId"));
            }
            List<JsonObject> rows = new ArrayList<>();
            if (!"2".equals(q.s("type"))) {
                for (JsonObject w : d.where("works", r -> circle.contains(s(r, "vipId")))) {
                    rows.add(clubRow(d, d.workView(w, me), d.user(s(w, "vipId")), "1", s(w, "remark"), s(w, "createDate")));
                }
            }
            if (!"1".equals(q.s("type"))) {
                for (JsonObject sh : d.where("shares", r -> circle.contains(s(r, "vipId")) && r.get("home").getAsBoolean())) {
                    JsonObject w = d.byId("works", s(sh, "ycId"));
                    if (w != null) {
                        rows.add(clubRow(d, d.workView(w, me), d.user(s(sh, "vipId")), "2", s(sh, "remark"), s(sh, "createDate")));
                    }
                }
            }
            rows.removeIf(r -> !d.canSee(myId, s(r, "vipId")) || !d.canSee(myId, s(r, "ycVipId")));
            rows.sort(Comparator.comparing((JsonObject r) -> s(r, "createDate")).reversed());
            return ok(page(rows, q));
        });

        // type "1" men, "2" women, otherwise all; only users who share their location, nearest first.
        server.route("vip/nearPeople.do", q -> {
            JsonObject me = d.user(q.s("id"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : nearby(d, me, q)) {
                JsonObject v = d.personView(u);
                v.addProperty("distance", distance(me, q, u));
                rows.add(v);
            }
            return ok(page(rows, q));
        });

        // Works of users nearby (type as above), filtered by key (LocalMusicNet.api_findUsers) on
        // the work, song or author name.
        server.route("vip/nearWorks.do", q -> {
            JsonObject me = d.user(q.s("id"));
            String key = q.s("key").trim();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : nearby(d, me, q)) {
                for (JsonObject w : Store.newestFirst(d.where("works", "vipId", s(u, "id")))) {
                    JsonObject v = d.workView(w, me);
                    if (key.isEmpty() || (s(v, "name") + s(v, "songName") + s(v, "ycVipName")).contains(key)) {
                        v.addProperty("distance", distance(me, q, u));
                        rows.add(v);
                    }
                }
            }
            return ok(page(rows, q));
        });

        // Users whose nick or display number holds content.
        server.route("vip/findUsers.do", q -> {
            String content = q.s("content").replaceAll("\\s", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : d.table("users")) {
                if (!s(u, "id").equals(q.s("id")) && (s(u, "name").contains(content) || s(u, "myId").contains(content))) {
                    rows.add(d.personView(u));
                }
            }
            return ok(page(rows, q));
        });

        // 换一批: keeps the user's location and gives the next batch of users who let themselves be
        // recommended (setting tjdm on), going round them in turn.
        server.route("vip/changeLot.do", q -> {
            JsonObject me = d.user(q.s("id"));
            keepLocation(me, q);
            List<JsonObject> all = d.where("users", u -> !s(u, "id").equals(q.s("id")) && !"1".equals(d.setting(u, "tjdm")));
            int size = d.config.get("recommendSize").getAsInt();
            int from = me == null || all.isEmpty() ? 0 : n(me, "batch") % all.size();
            List<JsonObject> rows = new ArrayList<>();
            for (int i = 0; i < Math.min(size, all.size()); i++) {
                rows.add(d.personView(all.get((from + i) % all.size())));
            }
            if (me != null) {
                me.addProperty("batch", from + rows.size());
            }
            return ok(page(rows, q));
        });

        // 退出定位: the user no longer shows up nearby.
        server.route("vip/position.do", q -> {
            JsonObject me = d.user(q.s("id"));
            if (me == null) {
                return fail("关闭定位失败");
            }
            me.addProperty("positioning", false);
            return ok("已经退出定位", null);
        });

        server.route("vip/albumList.do", q -> {
            JsonObject u = d.user(q.s("id"));
            if (u == null) {
                return fail("用户不存在");
            }
            List<JsonObject> photos = new ArrayList<>();
            for (JsonObject p : Store.newestFirst(d.where("album", "vipId", s(u, "id")))) {
                photos.add(obj("id", s(p, "id"), "img", s(p, "img")));
            }
            JsonObject data = obj("num", photos.size(), "maxNum", d.config.get("albumMax").getAsInt());
            data.add("list", BackendServer.GSON.toJsonTree(photos));
            return ok(data);
        });
        server.route("vip/albumPhoto.do", q -> {
            JsonObject u = d.user(q.s("id"));
            if (u == null) {
                return fail("未登录，或登录状态出错");
            }
            if (q.files.isEmpty()) {
                return fail("请选择图片");
            }
            if (d.where("album", "vipId", s(u, "id")).size() + q.files.size() > d.config.get("albumMax").getAsInt()) {
                return fail("相册已满");
            }
            for (BackendServer.Upload f : q.files) {
                d.add("album", obj("vipId", s(u, "id"), "img", d.saveUpload(f)));
            }
            return ok("上传成功", null);
        });
        server.route("vip/delAlbum.do", q -> {
            List<String> ids = java.util.Arrays.asList(q.s("ids").split(","));
            return d.remove("album", r -> ids.contains(s(r, "id"))) ? ok("删除成功", null) : fail("图片不存在");
        });
    }

    /** A singer-club row: the work as posted by poster (tempType "1" his original, "2" his repost). */
    private static JsonObject clubRow(Store d, JsonObject work, JsonObject poster, String tempType, String remark,
                                      String date) {
        work.addProperty("tempType", tempType);
        work.addProperty("vipId", s(poster, "id"));
        work.addProperty("name", s(poster, "name"));
        work.addProperty("imgHead", s(poster, "imgHeadUrl"));
        work.addProperty("remark", remark);
        work.addProperty("createDate", date);
        return work;
    }

    /** Stores the location the request sends (lng, lat), if it sends one. */
    private static void keepLocation(JsonObject me, BackendServer.Req q) {
        if (me != null && !q.s("lng").isEmpty() && !q.s("lat").isEmpty()) {
            me.addProperty("lng", q.s("lng"));
            me.addProperty("lat", q.s("lat"));
        }
    }

    /** Other users sharing their location, of the sex asked for (type "1" men, "2" women), nearest first. */
    private static List<JsonObject> nearby(Store d, JsonObject me, BackendServer.Req q) {
        keepLocation(me, q);
        String sex = q.s("type");
        List<JsonObject> users = d.where("users", u -> u != me && !(u.has("positioning") && !u.get("positioning").getAsBoolean())
                && ("1".equals(sex) || "2".equals(sex) ? sex.equals(s(u, "sex")) : true));
        users.sort(Comparator.comparing((JsonObject u) -> km(me, q, u)));
        return users;
    }

    /** Kilometres from the request's (or the user's stored) location to u's; unknown ones sort last. */
    private static double km(JsonObject me, BackendServer.Req q, JsonObject u) {
        try {
            double lng1 = Double.parseDouble(q.s("lng").isEmpty() ? s(me, "lng") : q.s("lng"));
            double lat1 = Double.parseDouble(q.s("lat").isEmpty() ? s(me, "lat") : q.s("lat"));
            double lng2 = Double.parseDouble(s(u, "lng"));
            double lat2 = Double.parseDouble(s(u, "lat"));
            double dLat = Math.toRadians(lat2 - lat1);
            double dLng = Math.toRadians(lng2 - lng1);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
            return 6371 * 2 * Math.asin(Math.sqrt(a));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    private static String distance(JsonObject me, BackendServer.Req q, JsonObject u) {
        double km = km(me, q, u);
        return km == Double.MAX_VALUE ? "未知" : km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
    }

    private DiscoverHandlers() {
    }
}

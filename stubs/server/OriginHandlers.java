/*
 * Registers the works routes over the shared Store. The three home lists in SECTIONS feed
 * faxian.do and the list routes. The follow, collect, comment, flower and share routes check the
 * user and the work before they add a row and call d.notify, and some of them also check the
 * blacklist first.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.Store.n;
import static server.Store.obj;
import static server.Store.page;
import static server.Store.s;

/**
 * Works (OriginrNet, LocalMusicNet): the originals home page and its lists, a work's page, comments
 * and replies, follows, collections, flowers, shares, reports, cover rankings of a song, uploads.
 */
final class OriginHandlers {

    /** The three lists of the originals home page: code to the count they are ranked by ("" = newest first). */
    private static final String[][] SECTIONS = {{"rbyc", "bfnum"}, {"ycphb", "xhnum"}, {"ycsf", ""}};

    static List<JsonObject> section(Store d, String code) {
        for (String[] sec : SECTIONS) {
            if (sec[0].equals(code)) {
                List<JsonObject> works = d.table("works");
                return sec[1].isEmpty() ? d.workViews(Store.newestFirst(works)) : d.rankedBy(works, sec[1]);
            }
        }
        return d.rankedBy(d.table("works"), "bfnum");
    }

    static void register(BackendServer server) {
        Store d = server.store;

        // LocalMusicNet.api_originIndex / OriginrNet.api_originIndex (and DiscoverNet.api_discoverIndex).
        server.route("vip/faxian.do", q -> {
            JsonArray out = new JsonArray();
            int size = d.config.get("homeSectionSize").getAsInt();
            for (String[] sec : SECTIONS) {
                List<JsonObject> list = section(d, sec[0]);
                JsonObject o = obj("code", sec[0]);
                o.add("list", BackendServer.GSON.toJsonTree(list.subList(0, Math.min(size, list.size()))));
                out.add(o);
            }
            return ok(out);
        });
        server.route("yc/banner.do", q -> ok(d.table("banners")));
        server.route("vip/rbycList.do", q -> ok(page(section(d, "rbyc"), q)));
        server.route("vip/ycphbList.do", q -> ok(page(section(d, "ycphb"), q)));
        server.route("vip/sfycList.do", q -> ok(page(section(d, "ycsf"), q)));
        // The six covers of the upload-success page.
        server.route("yc/ycphb3.do", q -> {
            List<JsonObject> top = section(d, "ycphb");
            return ok(top.subList(0, Math.min(6, top.size())));
        });

        // A work's page: opening it counts a play.
        server.route("yc/ycDetail.do", q -> {
            JsonObject w = d.byId("works", q.s("id"));
            if (w == null) {
                return fail("作品不存在或已被删除");
            }
            w.addProperty("bfnum", n(w, "bfnum") + 1);
            JsonObject author = d.user(s(w, "vipId"));
            JsonObject detail = d.workView(w, d.user(q.s("vipId")));
            detail.addProperty("plhf1", d.setting(author, "plhf1"));
            detail.addProperty("tjdm", d.setting(author, "tjdm"));
            JsonArray tm = new JsonArray();
            for (JsonObject c : Store.newestFirst(d.where("comments", "ycId", s(w, "id")))) {
                tm.add(obj("content", s(c, "content"), "imgHead", s(d.user(s(c, "vipId")), "imgHeadUrl")));
            }
            JsonObject data = new JsonObject();
            data.add("detail", detail);
            data.add("lbList", d.config.get("storeBanners"));
            data.add("tmList", tm);
            return ok(data);
        });
        server.route("yc/ycDetailNum.do", q -> {
            JsonObject w = d.byId("works", q.s("id"));
            if (w == null) {
                return fail("作品不存在或已被删除");
            }
            JsonObject v = d.workView(w, null);
            return ok(obj("bfnum", n(v, "bfnum"), "xfnum", n(v, "xfnum"), "plnum", n(v, "plnum"), "zfnum", n(v, "zfnum")));
        });
        server.route("yc/isExistZP.do", q -> d.byId("works", q.s("id")) == null ? fail("作品不存在或已被删除") : ok(null));

        // type "1" follows, "2" unfollows.
        server.route("vip/attention.do", q -> {
            String me = q.s("vipId");
            String him = q.s("ycVipId");
            if (d.user(me) == null || d.user(him) == null) {
                return fail("用户不存在");
            }
            if (me.equals(him)) {
                return fail("不能自己关注自己");
            }
            d.remove("follows", r -> me.equals(s(r, "vipId")) && him.equals(s(r, "hisId")));
            if ("2".equals(q.s("type"))) {
                return ok("取消关注成功", null);
            }
            if (d.blacklisted(him, me)) {
                return fail("对方已将你拉黑");
            }
            d.add("follows", obj("vipId", me, "hisId", him));
            d.notify(him, "1", me, q.s("id"), "关注了你");
            return ok("关注成功", null);
        });

        // type "1" collects, "2" uncollects.
        server.route("pro/collect.do", q -> {
            String me = q.s("vipId");
            JsonObject w = d.byId("works", q.s("id"));
            if (d.user(me) == null || w == null) {
                return fail("作品不存在或已被删除");
            }
            d.remove("collects", r -> me.equals(s(r, "vipId")) && s(w, "id").equals(s(r, "ycId")));
            if ("2".equals(q.s("type"))) {
                return ok("取消收藏成功", null);
            }
            d.add("collects", obj("vipId", me, "ycId", s(w, "id")));
            d.notify(s(w, "vipId"), "5", me, s(w, "id"), "收藏了你的作品《" + s(w, "name") + "》");
            return ok("收藏成功", null);
        });

        server.route("yc/commentList.do", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : Store.newestFirst(d.where("comments", "ycId", q.s("id")))) {
                JsonObject v = writerView(d, c);
                v.addProperty("type", "1");
                JsonArray replies = new JsonArray();
                for (JsonObject r : d.where("replies", "commentId", s(c, "id"))) {
                    if (replies.size() < 3) {
                        JsonObject writer = d.user(s(r, "vipId"));
                        replies.add(obj("replyVipName", s(writer, "name"), "replyImgHead", s(writer, "imgHeadUrl"),
                                "replyContent", s(r, "content")));
                    }
                }
                v.add("list", replies);
                rows.add(v);
            }
            return ok(page(rows, q));
        });
        server.route("yc/replyList.do", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : d.where("replies", "commentId", q.s("id"))) {
                rows.add(writerView(d, r));
            }
            return ok(page(rows, q));
        });

        // id names a work (a comment on it) or a comment (a reply to it).
        server.route("yc/comment.do", q -> {
            String me = q.s("vipId");
            String content = q.s("content").trim();
            if (d.user(me) == null) {
                return fail("未登录或者登录状态出错");
            }
            if (content.isEmpty()) {
                return fail("评论内容不能为空");
            }
            JsonObject comment = d.byId("comments", q.s("id"));
            JsonObject w = d.byId("works", comment == null ? q.s("id") : s(comment, "ycId"));
            if (w == null) {
                return fail("作品不存在或已被删除");
            }
            String author = s(w, "vipId");
            if ("1".equals(d.setting(d.user(author), "plhf1")) && !author.equals(me)) {
                return fail("该作品已经禁止评论！");
            }
            if (d.blacklisted(author, me)) {
                return fail("对方已将你拉黑");
            }
            if (comment == null) {
                d.add("comments", obj("ycId", s(w, "id"), "vipId", me, "content", content));
                d.notify(author, "2", me, s(w, "id"), content);
                return ok("评论成功", null);
            }
            if (d.blacklisted(s(comment, "vipId"), me)) {
                return fail("对方已将你拉黑");
            }
            d.add("replies", obj("commentId", s(comment, "id"), "vipId", me, "content", content));
            d.notify(s(comment, "vipId"), "3", me, s(w, "id"), content);
            return ok("回复成功", null);
        });

        // Flowers come out of the giver's flowers (xhsum) and count on the work.
        server.route("yc/giveFlower.do", q -> {
            JsonObject me = d.user(q.s("vipId"));
            JsonObject w = d.byId("works", q.s("id"));
            int num = q.i("num", 0);
            if (me == null) {
                return fail("未登录或者登录状态出错");
            }
            if (w == null) {
                return fail("作品不存在或已被删除");
            }
            if (num <= 0) {
                return fail("请输入正确的送花数量");
            }
            if (n(me, "xhsum") < num) {
                return fail("鲜花数不足，请先充值。");
            }
            if (d.blacklisted(s(w, "vipId"), s(me, "id"))) {
                return fail("对方已将你拉黑");
            }
            d.change(me, "xhsum", -num, "送给《" + s(w, "name") + "》");
            d.add("flowers", obj("vipId", s(me, "id"), "ycId", s(w, "id"), "ycVipId", s(w, "vipId"), "num", num));
            d.notify(s(w, "vipId"), "4", s(me, "id"), s(w, "id"), "送了你" + num + "朵鲜花");
            return ok("成功送出！", obj("xhsum", n(me, "xhsum")));
        });

        // type "1" also puts the work on the sharer's home page (a repost), "0" only counts the share.
        server.route("pro/share.do", q -> {
            String me = q.s("vipId");
            if (d.user(me) == null) {
                return fail("未登录或者登录状态出错");
            }
            JsonObject w = d.byId("works", q.s("id"));
            if (!q.s("id").isEmpty() && w == null) {
                return fail("作品不存在或已被删除");
            }
            boolean home = "1".equals(q.s("type"));
            if (home && (w == null || me.equals(s(w, "vipId")))) {
                return fail("不能自己分享自己的作品到主页。");
            }
            d.add("shares", obj("vipId", me, "ycId", q.s("id"), "home", home, "remark", q.s("remark")));
            if (w != null) {
                d.notify(s(w, "vipId"), "6", me, s(w, "id"), home ? q.s("remark") : "分享了你的作品《" + s(w, "name") + "》");
            }
            return ok(home ? "转发到我的主页成功" : "分享成功", null);
        });

        server.route("vip/shareData.do", q -> {
            JsonObject u = d.find("users", "myId", q.s("myId"));
            return u == null ? fail("用户不存在") : ok(obj("url", d.baseUrl + "share/invite?yaoqm=" + s(u, "yaoqm")));
        });

        server.route("yc/reportTypes.do", q -> ok(d.table("reportTypes")));
        server.route("yc/report.do", q -> {
            if (d.user(q.s("vipId")) == null) {
                return fail("未登录或者登录状态出错");
            }
            if (d.byId("works", q.s("id")) == null) {
                return fail("作品不存在或已被删除");
            }
            if (q.s("type").replace(",", "").isEmpty()) {
                return fail("请选择举报的内容。");
            }
            d.add("reports", obj("vipId", q.s("vipId"), "ycId", q.s("id"), "ycVipId", q.s("ycVipId"),
                    "type", q.s("type"), "remark", q.s("remark"), "name", q.s("name")));
            return ok("举报成功", null);
        });

        // type "1" flowers, "2" coins.
        server.route("pro/changeSet.do", q -> {
            JsonObject rate = d.config.getAsJsonObject("exchange").getAsJsonObject(q.s("type"));
            return rate == null ? fail("没有这种兑换") : ok(rate);
        });

        // Flowers bought with coins already in the account: num flowers cost num / valuta coins,
        // at least minscore (FlowerRechargeActivity's rule).
        server.route("vip/buyXh.do", q -> {
            JsonObject u = d.user(q.s("id"));
            int num = q.i("num", 0);
            if (u == null) {
                return fail("登录信息出错。");
            }
            if (num <= 0) {
                return fail("请选选择或者输入您所要充值的额数。");
            }
            JsonObject rate = d.config.getAsJsonObject("exchange").getAsJsonObject("1");
            int cost = (int) Math.ceil(num / Double.parseDouble(s(rate, "valuta")));
            if (cost < Double.parseDouble(s(rate, "minscore"))) {
                return fail("最小数额为：" + s(rate, "minscore"));
            }
            if (n(u, "qcbsum") < cost) {
                return fail("趣唱币不足");
            }
            d.change(u, "qcbsum", -cost, "购买" + num + "朵鲜花");
            d.change(u, "xhsum", num, "用" + cost + "趣唱币购买");
            return ok("充值成功！", obj("qcbsum", s(u, "qcbsum"), "xhsum", s(u, "xhsum")));
        });

        // Covers of a song: type "2" by flowers, otherwise by plays.
        server.route("pro/hotRank.do", q -> {
            List<JsonObject> works = d.where("works", "songId", q.s("songId"));
            return ok(page(d.rankedBy(works, "2".equals(q.s("type")) ? "xhnum" : "bfnum"), q));
        });
        server.route("pro/resingRank.do", q -> {
            JsonObject song = d.byId("songs", q.s("songId"));
            if (song == null) {
                return fail("歌曲不存在");
            }
            List<JsonObject> works = d.where("works", "songId", s(song, "id"));
            List<JsonObject> rt = d.rankedBy(works, "bfnum");
            List<JsonObject> xh = d.rankedBy(works, "xhnum");
            JsonObject data = new JsonObject();
            data.add("entity", obj("imgAlbumUrl", s(song, "imgAlbumUrl"), "singerName", s(song, "singerName"),
                    "name", s(song, "name"), "coverNum", works.size(), "type", s(song, "type")));
            data.add("rtList", BackendServer.GSON.toJsonTree(rt.subList(0, Math.min(3, rt.size()))));
            data.add("xhList", BackendServer.GSON.toJsonTree(xh.subList(0, Math.min(3, xh.size()))));
            return ok(data);
        });

        // A new work from an uploaded recording (a "file" part) or from a file already sent
        // (reserveUrl); an uploaded picture alone becomes the cover of the newest work of that song.
        server.route("yc/uploadZP.do", q -> {
            JsonObject u = d.user(q.s("vipId"));
            if (u == null) {
                return fail("未登录或者登录状态出错");
            }
            BackendServer.Upload f = q.file();
            if (f != null && isPicture(f.fileName)) {
                List<JsonObject> mine = Store.newestFirst(d.where("works",
                        r -> s(u, "id").equals(s(r, "vipId")) && q.s("songId").equals(s(r, "songId"))));
                if (mine.isEmpty()) {
                    return fail("作品不存在");
                }
                mine.get(0).addProperty("imgAlbumUrl", d.saveUpload(f));
                return ok("上传成功", d.workView(mine.get(0), u));
            }
            String media = f != null && f.bytes.length > 0 ? d.saveUpload(f) : q.s("reserveUrl");
            if (media.isEmpty()) {
                return fail("请选择要上传的作品");
            }
            JsonObject song = d.byId("songs", q.s("songId"));
            JsonObject w = d.add("works", obj("vipId", s(u, "id"), "songId", q.s("songId"),
                    "name", q.s("name").isEmpty() ? s(song, "name") : q.s("name"), "remark", q.s("remark"),
                    "type", q.s("type").isEmpty() ? "audio" : q.s("type"), "mvType", q.s("mvType"),
                    "ycUrl", media, "imgAlbumUrl", song == null ? s(d.config, "defaultCover") : s(song, "imgAlbumUrl"),
                    "size", q.s("size"), "skipPrelude", q.s("skipPrelude"), "kgb", q.s("kgb"), "bfnum", 0));
            d.points(u, "upload");
            return ok("上传成功", d.workView(w, u));
        });

        // Upload parameters: here files go straight to yc/uploadZP.do on this server.
        server.route("pro/getStsParams.do", q -> d.user(q.s("vipId")) == null ? fail("未登录或者登录状态出错")
                : ok(obj("name", q.s("name"), "uploadUrl", d.baseUrl + "yc/uploadZP.do")));
    }

    /** A comment or reply with its writer (vipId, vipName, imgHead). */
    private static JsonObject writerView(Store d, JsonObject row) {
        JsonObject writer = d.user(s(row, "vipId"));
        return obj("id", s(row, "id"), "vipId", s(row, "vipId"), "vipName", s(writer, "name"),
                "imgHead", s(writer, "imgHeadUrl"), "content", s(row, "content"), "createDate", s(row, "createDate"));
    }

    private static boolean isPicture(String fileName) {
        String f = String.valueOf(fileName).toLowerCase();
        return f.endsWith(".png") || f.endsWith(".jpg") || f.endsWith(".jpeg") || f.endsWith(".gif");
    }
}

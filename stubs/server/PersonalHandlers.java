/*
 * Registers the personal-page routes on the server; each handler reads its request through q and
 * reads or changes rows of the shared Store, so follows, blacklist entries, messages, sign-ins and
 * balances carry over from one call to the next, while the WeChat and Alipay coin purchases always
 * answer with a failure and record nothing.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.Store.n;
import static server.Store.obj;
import static server.Store.page;
import static server.Store.s;

/**
 * The personal pages (PersonalNet): settings, blacklist, feedback, 麦分子, fans, another user's home
 * page and remarks, works / reposts / collections, messages, sign-in, the coin and flower accounts,
 * and billing (unpaid here).
 */
final class PersonalHandlers {

    /** Unread-count keys of Jpuls by message type (PersonalMessageActivity's types). */
    private static final String[][] MESSAGE_COUNTS = {{"1", "fsnum"}, {"2", "plnum"}, {"3", "hfnum"}, {"4", "xhnum"},
            {"5", "scnum"}, {"6", "zfnum"}};

    static void register(BackendServer server) {
        Store d = server.store;

        server.route("vip/personSet.do", q -> {
            JsonObject u = d.user(q.s("id"));
            return u == null ? fail("用户不存在") : ok(personSet(d, u));
        });
        // An empty value leaves that setting as it was.
        server.route("vip/updatePersonSet.do", q -> {
            JsonObject u = d.user(q.s("id"));
            if (u == null) {
                return fail("用户不存在");
            }
            if (!u.has("set")) {
                u.add("set", new JsonObject());
            }
            for (Map.Entry<String, JsonElement> e : q.body.entrySet()) {
                if (!"id".equals(e.getKey()) && !q.s(e.getKey()).isEmpty()) {
                    u.getAsJsonObject("set").addProperty(e.getKey(), q.s(e.getKey()));
                }
            }
            return ok("设置成功", personSet(d, u));
        });

        server.route("vip/blackList.do", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : Store.newestFirst(d.where("blacklist", "vipId", q.s("id")))) {
                JsonObject v = d.personView(d.user(s(b, "hisId")));
                v.addProperty("id", s(b, "id"));
                rows.add(v);
            }
            return ok(page(rows, q));
        });
        server.route("vip/delBlack.do", q -> d.remove("blacklist", r -> q.s("id").equals(s(r, "id")))
                ? ok("移除成功", null) : fail("该用户不在黑名单中"));

        server.route("vip/feedback.do", q -> {
            if (d.user(q.s("vipId")) == null) {
                return fail("未登录，或登录状态出错");
            }
            boolean any = false;
            for (int i = 1; i <= 7; i++) {
                any |= !q.s("content" + i).trim().isEmpty();
            }
            if (!any) {
                return fail("请选择相关内容");
            }
            d.add("feedback", q.body.deepCopy());
            return ok("提交成功，谢谢您的反馈！", null);
        });

        server.route("vip/isMfz.do", q -> {
            JsonObject u = d.user(q.s("id"));
            return u == null ? fail("用户不存在") : ok(obj("isMfz", "0".equals(s(u, "mfz")) ? "0" : "1"));
        });
        // Open to users from level config.mfzLevel up.
        server.route("vip/applyMfz.do", q -> {
            JsonObject u = d.user(q.s("id"));
            if (u == null) {
                return fail("用户不存在");
            }
            int need = d.config.get("mfzLevel").getAsInt();
            if (n(d.level(u), "level") < need) {
                return fail("等级达到Lv." + need + "才能申请麦分子");
            }
            u.addProperty("mfz", "0");
            return ok("申请成功", obj("isMfz", "0"));
        });

        server.route("vip/fansList.do", q -> ok(page(fans(d, q.s("id"), ""), q)));
        server.route("vip/fansSearch.do", q -> ok(page(fans(d, q.s("id"), q.s("content").trim()), q)));
        // The users id follows (AttentionActivity), newest follow first.
        server.route("vip/attentionList.do", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : Store.newestFirst(d.where("follows", "vipId", q.s("id")))) {
                JsonObject him = d.user(s(f, "hisId"));
                if (him != null) {
                    rows.add(d.personView(him));
                }
            }
            return ok(page(rows, q));
        });

        // His home page as user id sees it; a visit by someone else counts once a day.
        server.route("vip/hisInfo.do", q -> {
            JsonObject him = d.user(q.s("hisId"));
            if (him == null) {
                return fail("用户不存在");
            }
            String me = q.s("id");
            String hisId = s(him, "id");
            String key = me + "@" + hisId + "@" + Store.today();
            if (d.user(me) != null && !me.equals(hisId) && d.find("visits", "key", key) == null) {
                d.add("visits", obj("key", key, "vipId", me, "hisId", hisId));
            }
            JsonObject view = d.personView(him);
            JsonObject rel = d.relation(me, hisId);
            JsonObject follow = null;
            for (JsonObject f : d.where("follows", "vipId", me)) {
                follow = hisId.equals(s(f, "hisId")) ? f : follow;
            }
            view.addProperty("remark", s(him, "remark"));
            view.addProperty("homeImgUrl", s(him, "homeImgUrl"));
            view.addProperty("gznum", d.where("follows", "vipId", hisId).size());
            view.addProperty("fsnum", d.fans(hisId));
            view.addProperty("dxId", s(follow, "id"));
            view.addProperty("bzname", s(rel, "bzname"));
            view.addProperty("unlook", rel == null ? "1" : s(rel, "unlook"));
            view.addProperty("unhelook", rel == null ? "1" : s(rel, "unhelook"));
            view.addProperty("black", d.blacklisted(me, hisId) ? "0" : "1");
            view.addProperty("hisBlack", d.blacklisted(hisId, me) ? "0" : "1");
            d.addVisits(view, hisId);
            return ok(view);
        });
        // black "0" puts him on the blacklist (and stops following either way), "1" takes him off.
        server.route("vip/saveRemark.do", q -> {
            String me = q.s("id");
            String hisId = q.s("hisId");
            if (d.user(me) == null || d.user(hisId) == null) {
                return fail("用户不存在");
            }
            JsonObject rel = d.relation(me, hisId);
            if (rel == null) {
                rel = d.add("remarks", obj("vipId", me, "hisId", hisId, "bzname", "", "unlook", "1", "unhelook", "1"));
            }
            for (String k : new String[]{"bzname", "unlook", "unhelook"}) {
                if (!q.s(k).isEmpty()) {
                    rel.addProperty(k, q.s(k));
                }
            }
            if ("0".equals(q.s("black")) && !d.blacklisted(me, hisId)) {
                d.add("blacklist", obj("vipId", me, "hisId", hisId));
                d.remove("follows", r -> (me.equals(s(r, "vipId")) && hisId.equals(s(r, "hisId")))
                        || (hisId.equals(s(r, "vipId")) && me.equals(s(r, "hisId"))));
            } else if ("1".equals(q.s("black"))) {
                d.remove("blacklist", r -> me.equals(s(r, "vipId")) && hisId.equals(s(r, "hisId")));
            }
            return ok("保存成功", null);
        });

        server.route("yc/originWorks.do", q -> ok(page(d.workViews(Store.newestFirst(d.where("works", "vipId", q.s("vipId")))), q)));
        server.route("pro/transWorks.do", q -> ok(page(rowsOfWorks(d, d.where("shares",
                r -> q.s("vipId").equals(s(r, "vipId")) && r.get("home").getAsBoolean())), q)));
        server.route("pro/collectWorks.do", q -> ok(page(rowsOfWorks(d, d.where("collects", "vipId", q.s("vipId"))), q)));
        server.route("pro/delCollect.do", q -> d.remove("collects", r -> q.s("id").equals(s(r, "id")))
                ? ok("删除成功", null) : fail("收藏不存在"));
        server.route("pro/delTrans.do", q -> d.remove("shares", r -> q.s("id").equals(s(r, "id")))
                ? ok("删除成功", null) : fail("转发不存在"));
        // By a collection or repost row id, or by the work id of such rows.
        server.route("pro/delCollectWork.do", q -> {
            String id = q.s("id");
            boolean gone = d.remove("collects", r -> id.equals(s(r, "id")) || id.equals(s(r, "ycId")));
            gone |= d.remove("shares", r -> r.get("home").getAsBoolean() && (id.equals(s(r, "id")) || id.equals(s(r, "ycId"))));
            return gone ? ok("删除成功", null) : fail("作品不存在");
        });
        server.route("yc/delWork.do", q -> {
            String id = q.s("id");
            if (!d.remove("works", r -> id.equals(s(r, "id")))) {
                return fail("作品不存在");
            }
            for (JsonObject c : d.where("comments", "ycId", id)) {
                d.remove("replies", r -> s(c, "id").equals(s(r, "commentId")));
            }
            for (String t : new String[]{"comments", "collects", "shares", "flowers"}) {
                d.remove(t, r -> id.equals(s(r, "ycId")));
            }
            return ok("删除成功", null);
        });
        server.route("yc/workUrl.do", q -> {
            JsonObject w = d.byId("works", q.s("id"));
            return w == null ? fail("作品不存在或已被删除") : ok(obj("ycUrl", s(w, "ycUrl")));
        });

        server.route("vip/msgNum.do", q -> {
            JsonObject u = d.user(q.s("id"));
            if (u == null) {
                return fail("用户不存在");
            }
            JsonObject counts = new JsonObject();
            for (String[] c : MESSAGE_COUNTS) {
                counts.addProperty(c[1], d.where("messages", r -> s(u, "id").equals(s(r, "toVipId"))
                        && c[0].equals(s(r, "type")) && !r.get("read").getAsBoolean()).size());
            }
            counts.addProperty("xtnum", "1".equals(d.setting(u, "xstc")) ? 0
                    : d.where("systemMessages", r -> s(r, "createDate").compareTo(s(u, "sysReadAt")) > 0).size());
            return ok(counts);
        });
        // type lists message types like "1,2,10,"; "10" is the system notices.
        server.route("vip/hasRead.do", q -> {
            JsonObject u = d.user(q.s("id"));
            if (u == null) {
                return fail("用户不存在");
            }
            List<String> types = java.util.Arrays.asList(q.s("type").split(","));
            for (JsonObject m : d.where("messages", "toVipId", s(u, "id"))) {
                if (types.contains(s(m, "type"))) {
                    m.addProperty("read", true);
                }
            }
            if (types.contains("10")) {
                u.addProperty("sysReadAt", Store.now());
            }
            return ok("已标记为已读", null);
        });
        server.route("vip/msgList.do", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : Store.newestFirst(d.where("messages",
                    r -> q.s("id").equals(s(r, "toVipId")) && q.s("type").equals(s(r, "type"))))) {
                JsonObject v = d.personView(d.user(s(m, "hisId")));
                JsonObject w = d.byId("works", s(m, "ycId"));
                v.remove("id");
                v.addProperty("hisId", s(m, "hisId"));
                v.addProperty("content", s(m, "content"));
                v.addProperty("createDate", s(m, "createDate"));
                v.addProperty("ycId", s(w, "id"));
                v.addProperty("ycVipId", s(w, "vipId"));
                v.addProperty("type", s(w, "type"));
                rows.add(v);
            }
            return ok(page(rows, q));
        });
        server.route("vip/sysMsgList.do", q -> ok(page(Store.newestFirst(d.table("systemMessages")), q)));

        server.route("vip/qdInfo.do", q -> {
            JsonObject u = d.user(q.s("id"));
            if (u == null) {
                return fail("用户不存在");
            }
            JsonObject sign = d.config.getAsJsonObject("signIn");
            return ok(obj("isqd", signedToday(d, u) ? "0" : "1", "lxday", String.valueOf(daysInRow(d, u)),
                    "qcbsum", n(u, "qcbsum"), "everyday", s(sign, "everyday"), "shouqi", s(sign, "shouqi"),
                    "rule", s(sign, "rule")));
        });
        server.route("vip/signFixed.do", q -> signIn(d, d.user(q.s("id")), false));
        server.route("vip/signFortune.do", q -> signIn(d, d.user(q.s("id")), true));

        server.route("vip/qcbList.do", q -> ok(page(Store.newestFirst(d.where("coinLog", "vipId", q.s("id"))), q)));
        server.route("vip/xhList.do", q -> ok(page(Store.newestFirst(d.where("flowerLog", "vipId", q.s("id"))), q)));
        server.route("vip/czList.do", q -> ok(page(Store.newestFirst(d.where("recharges", "vipId", q.s("id"))), q)));
        // My works that received flowers, most flowers first.
        server.route("vip/ycList.do", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject v : d.rankedBy(d.where("works", "vipId", q.s("id")), "xhnum")) {
                if (n(v, "xhnum") > 0) {
                    rows.add(v);
                }
            }
            return ok(page(rows, q));
        });

        // Coins bought with the account's own balance (money): num coins cost num / valuta yuan.
        server.route("vip/buyQcb.do", q -> {
            JsonObject u = d.user(q.s("id"));
            int num = q.i("num", 0);
            if (u == null) {
                return fail("登录信息出错。");
            }
            if (num <= 0) {
                return fail("请选选择或者输入您所要充值的额数。");
            }
            double price = num / Double.parseDouble(s(d.config.getAsJsonObject("exchange").getAsJsonObject("2"), "valuta"));
            double money = Double.parseDouble(s(u, "money"));
            if (money < price) {
                return fail("您的余额不足，请充值。");
            }
            u.addProperty("money", Math.round((money - price) * 100) / 100.0);
            d.addCoins(u, num, "余额购买");
            return ok("充值成功！", null);
        });
        // Billing stand-in: no payment service here, so buying coins by WeChat or Alipay stays unpaid.
        BackendServer.Handler unpaid = q -> fail("支付不可用：这里没有支付服务，订单未支付");
        server.route("vip/buyQcbWX.do", unpaid);
        server.route("vip/buyQcbAli.do", unpaid);
    }

    private static JsonObject personSet(Store d, JsonObject u) {
        JsonObject set = new JsonObject();
        for (String k : d.config.getAsJsonObject("personSet").keySet()) {
            set.addProperty(k, d.setting(u, k));
        }
        set.addProperty("blackNum", d.where("blacklist", "vipId", s(u, "id")).size());
        return set;
    }

    /** uid's fans (newest first) whose nick or display number holds content. */
    private static List<JsonObject> fans(Store d, String uid, String content) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : Store.newestFirst(d.where("follows", "hisId", uid))) {
            JsonObject fan = d.user(s(f, "vipId"));
            if (fan != null && (s(fan, "name").contains(content) || s(fan, "myId").contains(content))) {
                rows.add(d.personView(fan));
            }
        }
        return rows;
    }

    /** Collection or repost rows as work rows: id the row's id, ycId the work's (newest first). */
    private static List<JsonObject> rowsOfWorks(Store d, List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : Store.newestFirst(rows)) {
            JsonObject w = d.byId("works", s(r, "ycId"));
            if (w != null) {
                JsonObject v = d.workView(w, null);
                v.addProperty("id", s(r, "id"));
                out.add(v);
            }
        }
        return out;
    }

    private static boolean signedToday(Store d, JsonObject u) {
        return d.find("signIns", "key", s(u, "id") + "@" + Store.today()) != null;
    }

    /** Days signed in a row up to today (or up to yesterday when not yet signed today). */
    private static int daysInRow(Store d, JsonObject u) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        if (!signedToday(d, u)) {
            day.add(Calendar.DATE, -1);
        }
        int days = 0;
        while (d.find("signIns", "key", s(u, "id") + "@" + f.format(day.getTime())) != null) {
            days++;
            day.add(Calendar.DATE, -1);
        }
        return days;
    }

    /** Once a day: config.signIn.fixed coins, or a lucky number between fortuneMin and fortuneMax. */
    private static BackendServer.Reply signIn(Store d, JsonObject u, boolean fortune) {
        if (u == null) {
            return fail("登录异常");
        }
        if (signedToday(d, u)) {
            return fail("今天已经签到过了");
        }
        JsonObject sign = d.config.getAsJsonObject("signIn");
        int coins = fortune ? n(sign, "fortuneMin") + d.random.nextInt(n(sign, "fortuneMax") - n(sign, "fortuneMin") + 1)
                : n(sign, "fixed");
        d.add("signIns", obj("key", s(u, "id") + "@" + Store.today(), "vipId", s(u, "id"), "qcbnum", coins));
        d.addCoins(u, coins, fortune ? "手气签到" : "每日签到");
        d.points(u, "signIn");
        return ok("签到成功", obj("qcbnum", coins, "qcbsum", n(u, "qcbsum"), "lxday", String.valueOf(daysInRow(d, u))));
    }

    private PersonalHandlers() {
    }
}

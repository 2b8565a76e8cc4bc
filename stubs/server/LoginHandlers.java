/*
 * Registers the account routes, which look up and change user rows in the shared Store. SMS codes
 * live in the smsCodes table, one row per phone, because smsCode removes the old row first.
 * checkCode removes the row once the code matches, so register, resertPwd and bdPhone each need a
 * fresh getSmsCode call before them.
 */
package server;

import com.google.gson.JsonObject;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.Store.obj;
import static server.Store.s;

/**
 * Accounts (LoginNet): SMS codes, register, log in (phone or third party), password reset, profile
 * edits, pictures, bindings, real name and level info.
 */
final class LoginHandlers {

    /** Third-party platform code ("1" WeChat, "2" QQ, "3" Weibo) to the user key holding its bound id. */
    static String platformKey(String platform) {
        return "1".equals(platform) ? "weix" : "2".equals(platform) ? "qq" : "3".equals(platform) ? "weibo" : null;
    }

    static void register(BackendServer server) {
        Store d = server.store;

        // type "1" register (phone must be new), "2" reset password (phone must be known), "0" any.
        server.route("vip/getSmsCode.do", q -> smsCode(d, q.s("phone"), q.s("type")));
        server.route("vip/getSmsCodeMissPwd.do", q -> smsCode(d, q.s("phone"), "2"));

        server.route("vip/register.do", q -> {
            String phone = q.s("phone");
            if (!phone.matches("1\\d{10}")) {
                return fail("请输入正确的手机号码");
            }
            if (d.find("users", "phone", phone) != null) {
                return fail("该手机已注册");
            }
            if (q.s("password").isEmpty()) {
                return fail("请输入密码");
            }
            String bad = checkCode(d, phone, q.s("vliaCode"));
            if (bad != null) {
                return fail(bad);
            }
            JsonObject u = d.newUser(phone, q.s("password"));
            u.addProperty("lng", q.s("lng"));
            u.addProperty("lat", q.s("lat"));
            JsonObject inviter = q.s("yaoqm").isEmpty() ? null : d.find("users", "yaoqm", q.s("yaoqm"));
            if (inviter != null) {
                u.addProperty("invitedBy", s(inviter, "id"));
                d.addCoins(inviter, d.config.get("inviteReward").getAsInt(), "邀请好友奖励");
            }
            return ok("注册成功", d.userView(u));
        });

        server.route("vip/login.do", q -> {
            JsonObject u = d.find("users", "phone", q.s("phone"));
            if (u == null) {
                return fail("该手机号未注册");
            }
            if (!s(u, "password").equals(q.s("password"))) {
                return fail("密码错误");
            }
            return ok("登录成功", d.userView(u));
        });

        server.route("vip/autoLogin.do", q -> {
            JsonObject u = d.user(q.s("id"));
            return u == null ? fail("用户不存在") : ok(d.userView(u));
        });

        // Logs in the user bound to this third-party id, or makes a new account for it.
        server.route("vip/login3.do", q -> {
            String key = platformKey(q.s("platform"));
            if (key == null || q.s("myId").isEmpty()) {
                return fail("第三方登录信息不全");
            }
            JsonObject u = d.find("users", key, q.s("myId"));
            if (u == null) {
                u = d.newUser("", "");
                u.addProperty(key, q.s("myId"));
                String[][] from = {{"name", "name"}, {"sex", "sex"}, {"imgHead", "imgHeadUrl"}};
                for (String[] f : from) {
                    if (!q.s(f[0]).isEmpty()) {
                        u.addProperty(f[1], q.s(f[0]));
                    }
                }
            }
            return ok("登录成功", d.userView(u));
        });

        server.route("vip/resertPwd.do", q -> {
            JsonObject u = d.find("users", "phone", q.s("phone"));
            if (u == null) {
                return fail("该手机号未注册");
            }
            String bad = checkCode(d, q.s("phone"), q.s("vliaCode"));
            if (bad != null) {
                return fail(bad);
            }
            if (q.s("password").isEmpty()) {
                return fail("请输入密码");
            }
            u.addProperty("password", q.s("password"));
            return ok("密码修改成功", null);
        });

        server.route("vip/bdPhone.do", q -> {
            JsonObject u = d.user(q.s("id"));
            if (u == null) {
                return fail("用户不存在");
            }
            JsonObject other = d.find("users", "phone", q.s("phone"));
            if (other != null && other != u) {
                return fail("该手机已绑定其他账号");
            }
            String bad = checkCode(d, q.s("phone"), q.s("vliaCode"));
            if (bad != null) {
                return fail(bad);
            }
            u.addProperty("phone", q.s("phone"));
            u.addProperty("password", q.s("password"));
            return ok("绑定成功", d.userView(u));
        });

        // An empty value leaves that field as it was (callers send "" for what they don't change).
        server.route("vip/updateInfo.do", q -> {
            JsonObject u = d.user(q.s("id"));
            if (u == null) {
                return fail("用户不存在");
            }
            for (String k : new String[]{"name", "sex", "birthd", "remark", "qq", "weibo", "weix"}) {
                if (!q.s(k).isEmpty()) {
                    u.addProperty(k, q.s(k));
                }
            }
            return ok("修改成功", d.userView(u));
        });

        server.route("vip/vipPhoto.do", q -> picture(d, q, d.user(q.s("id")), "imgHeadUrl"));
        server.route("vip/homePhoto.do", q -> picture(d, q, d.user(q.s("id")), "homeImgUrl"));
        server.route("vip/gyqPhoto.do", q -> picture(d, q, d.user(q.s("id")), "gyqImgUrl"));

        // With a work id: that work's cover; without (LoginNet.api_myHomeBG): the user's home background.
        server.route("pro/updateYcImg.do", q -> {
            JsonObject u = d.user(q.s("vipId"));
            if (q.s("id").isEmpty()) {
                return picture(d, q, u, "homeImgUrl");
            }
            JsonObject w = d.byId("works", q.s("id"));
            if (w == null || u == null || !s(w, "vipId").equals(s(u, "id"))) {
                return fail("作品不存在");
            }
            String img = d.pictureOf(q);
            if (img == null) {
                return fail("请选择图片");
            }
            w.addProperty("imgAlbumUrl", img);
            return ok("修改成功", d.workView(w, u));
        });

        // type "1" binds the platform id to the account, "2" unbinds it.
        server.route("vip/updateThird.do", q -> {
            JsonObject u = d.user(q.s("id"));
            String key = platformKey(q.s("platform"));
            if (u == null || key == null) {
                return fail("绑定信息不全");
            }
            if ("2".equals(q.s("type"))) {
                u.addProperty(key, "");
                return ok("解绑成功", d.userView(u));
            }
            JsonObject other = d.find("users", key, q.s("myId"));
            if (other != null && other != u) {
                return fail("该账号已绑定其他用户");
            }
            u.addProperty(key, q.s("myId"));
            return ok("绑定成功", d.userView(u));
        });

        server.route("vip/realName.do", q -> {
            JsonObject u = d.user(q.s("id"));
            if (u == null) {
                return fail("用户不存在");
            }
            if (q.s("realName").isEmpty() || !q.s("idCard").matches("\\d{17}[\\dXx]")) {
                return fail("请输入正确的姓名和身份证号");
            }
            u.addProperty("realName", q.s("realName"));
            u.addProperty("idCard", q.s("idCard"));
            return ok("认证成功", d.userView(u));
        });

        server.route("vip/djInfo.do", q -> {
            JsonObject u = d.user(q.s("id"));
            return u == null ? fail("用户不存在") : ok(d.levelInfo(u));
        });
    }

    private static BackendServer.Reply smsCode(Store d, String phone, String type) {
        if (!phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号码");
        }
        JsonObject u = d.find("users", "phone", phone);
        if ("1".equals(type) && u != null) {
            return fail("该手机已注册");
        }
        if ("2".equals(type) && u == null) {
            return fail("该手机号未注册");
        }
        String code = String.valueOf(100000 + d.random.nextInt(900000));
        long expires = System.currentTimeMillis() + 10 * 60 * 1000;
        d.remove("smsCodes", r -> phone.equals(s(r, "phone")));
        d.add("smsCodes", obj("phone", phone, "code", code, "expires", expires));
        // No SMS can be sent from here, so the code comes back in the reply.
        return ok("验证码已发送", obj("phone", phone, "id", u == null ? "" : s(u, "id"),
                "code", code, "crtTime", "60", "invalidTime", "600"));
    }

    /** Why the code is not good for this phone, or null when it is the one last issued and not expired. */
    private static String checkCode(Store d, String phone, String code) {
        JsonObject c = d.find("smsCodes", "phone", phone);
        if (c == null) {
            return "请先获取验证码";
        }
        if (c.get("expires").getAsLong() < System.currentTimeMillis()) {
            return "验证码已过期";
        }
        if (!s(c, "code").equals(code)) {
            return "验证码错误";
        }
        d.remove("smsCodes", r -> r == c);
        return null;
    }

    /** Sets a user picture field from the uploaded file or from album photo photoId. */
    private static BackendServer.Reply picture(Store d, BackendServer.Req q, JsonObject u, String key) {
        if (u == null) {
            return fail("用户不存在");
        }
        String img = d.pictureOf(q);
        if (img == null) {
            return fail("请选择图片");
        }
        u.addProperty(key, img);
        return ok("修改成功", d.userView(u));
    }
}

/*
 * Builds the JSON request bodies for account operations (auto and phone login, SMS codes,
 * third-party login, registration, password reset, profile and image updates, phone and
 * third-party binding, real-name check and DJ info) and hands each one to NetInterfaceEngine with
 * the caller's OkHttp Callback. Every api_ method follows one pattern: it fills a fresh
 * JSONObject, serializes it, appends an endpoint path to NetInterface.SERVER_URL, then calls
 * sendhttp or, for images, startUploadImage. Nothing is returned, so results reach the caller only
 * through the Callback. The api_ methods are static and share no state, and none of them uses the
 * instance from getEngine.
 */
package com.talrivik.tosing.module.ui.login.net;

import android.content.Context;

import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;

import java.io.File;

import okhttp3.Callback;

import org.json.JSONObject;

/**
 * 注册 登陆  以及个人信息管理接口请求
 */

public class LoginNet {

    /**
     * Lazily created single instance handed out by getEngine. The static api_ methods never read
     * it.
     */
    private static LoginNet engine;

    public static LoginNet getEngine() {
        // The instance is created on the first call, and later calls return that same object.
        if (engine == null) {
            engine = new LoginNet();
        }
        return engine;
    }

    /**
     * 自动登陆
     * @param ct
     * @param uuid
     * @param callback
     */
    public static void api_autoLogin(Context ct,String uuid, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // With Android's JSONObject, putting a null value removes the key, so a null argument
            // here and in the other methods leaves that key out of the body rather than sending
            // JSON null.
            obj.put("id", uuid);
        } catch (Exception e) {
            // If a put fails, the stack trace is printed and the request below still goes out with
            // whatever keys were already added.
            e.printStackTrace();
        }
        String params = obj.toString();
        // The endpoint path is appended directly to the base URL, and no separator is added here.
        // For example, a uuid of "42" posts the body {"id":"42"} to SERVER_URL +
        // "vip/autoLogin.do".
        String MethodName = NetInterface.SERVER_URL + "vip/autoLogin.do";
        NetInterfaceEngine.sendhttp(params, MethodName,callback);
    }

    /**
     *手机号密码登陆
     */
    public static void api_LoginByPhone(Context context, String phoneStr, String
                                                passwordStr, Callback callback) {

        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("phone", phoneStr);
            // The password is placed in the body exactly as the caller passes it, and this method
            // applies no hashing or encoding.
            obj.put("password", passwordStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String MethodName = NetInterface.SERVER_URL + "vip/login.do";
        NetInterfaceEngine.sendhttp(params, MethodName, callback);
    }

    //获取验证码
    public static void api_getSmsCode(Context context, String type, String phone, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // The caller's type string is passed through unchanged; this method does not check it.
            obj.put("type", type);
            obj.put("phone", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String MethodName = NetInterface.SERVER_URL + "vip/getSmsCode.do";
        NetInterfaceEngine.sendhttp(params, MethodName, callback);
    }
    //获取验证码--修改密码
    public static void api_getSmsCodeMissPwd(Context context, String type, String phone, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("type", type);
            obj.put("phone", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        // The body is identical to api_getSmsCode's, and only the endpoint path differs.
        String MethodName = NetInterface.SERVER_URL + "vip/getSmsCodeMissPwd.do";
        NetInterfaceEngine.sendhttp(params, MethodName, callback);
    }

    /**
     *    第三方登陆 参数已经定死结构
     */
    public static void api_LoginByOther(Context context, String plat, String token_uid, String token_nick, String token_sex, String token_iocnurl, String token_city, String device, String mPlatform, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // The third-party profile is mapped to the server's keys: token_uid becomes myId,
            // device becomes shebh, token_nick becomes name and token_iocnurl becomes imgHead.
            obj.put("myId", token_uid);
            obj.put("shebh", device);
            obj.put("name", token_nick);
            obj.put("sex", token_sex);
            obj.put("imgHead", token_iocnurl);
            // birthd is always sent as an empty string, because no birthday parameter is taken.
            obj.put("birthd", "");
            // The platform value comes from mPlatform, not from plat.
            obj.put("platform", mPlatform);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String MethodName = NetInterface.SERVER_URL + "vip/login3.do";
        NetInterfaceEngine.sendhttp(params, MethodName, callback);
    }

    /**
     * 注册新用户
     */
    public static void api_register(Context context, String phone, String pwd, String code, String yaoqingma, String shebh, String lng, String lat, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("phone", phone);
            obj.put("password", pwd);
            // The SMS verification code goes under vliaCode, the same key used by api_forgetpwd
            // and api_bdPhone.
            obj.put("vliaCode", code);
            obj.put("yaoqm",yaoqingma);
            obj.put("shebh", shebh);
            // lng and lat are put as String values, so they are serialized as JSON strings, not
            // numbers.
            obj.put("lng", lng);
            obj.put("lat", lat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String MethodName = NetInterface.SERVER_URL + "vip/register.do";
        NetInterfaceEngine.sendhttp(params, MethodName, callback);
    }

    /**
     * 忘记密码
     */
    public static void api_forgetpwd(Context context, String phone, String pwd, String code, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // The body carries phone, password and vliaCode under the same keys as api_register,
            // without the invite, device or location fields.
            obj.put("phone", phone);
            obj.put("password", pwd);
            obj.put("vliaCode", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        // The path is spelled resertPwd as the server endpoint is named here, so it must not be
        // changed to match the method name.
        String MethodName = NetInterface.SERVER_URL + "vip/resertPwd.do";
        NetInterfaceEngine.sendhttp(params, MethodName, callback);
    }

    /**
     * 修改用戶个人信息
     */
    public static void api_updateInfo(Context context, String uid, String name, String sex, String bir, String mgs, String qq, String sina, String weixin, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // Several keys differ from the parameter names: mgs becomes remark, bir becomes
            // birthd, sina becomes weibo and weixin becomes weix.
            obj.put("id", uid);
            obj.put("name", name);
            obj.put("sex", sex);
            obj.put("birthd", bir);
            obj.put("remark", mgs);
            obj.put("qq", qq);
            obj.put("weibo", sina);
            obj.put("weix", weixin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String MethodName = NetInterface.SERVER_URL + "vip/updateInfo.do";
        NetInterfaceEngine.sendhttp(params, MethodName, callback);
    }

    /**
     * 上传用户图片
     *
     */
    public static void api_updateImage(Context c, String uid, String sign, File file, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the user id goes into params.
        final String params = obj.toString();
        String MethodName = NetInterface.SERVER_URL + "vip/vipPhoto.do";
        // The upload call also receives the Context, the sign string and the file, which sendhttp
        // never gets.
        NetInterfaceEngine.startUploadImage(c, params, sign, file, MethodName, callback);
    }
    /**
     * 上传作品图片   拿到图片返回的id 修改作品的图片
     */
    public static void api_updateYcImg(Context c, String uid, String ycid, String photoId, String sign, File file,Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // vipId carries the user id, while id carries the work id ycid, unlike the profile
            // methods where id is the user.
            obj.put("vipId", uid);
            obj.put("id", ycid);
            obj.put("photoId", photoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String params = obj.toString();
        String MethodName = NetInterface.SERVER_URL + "pro/updateYcImg.do";
        // When file is null, the same endpoint is called through a plain JSON post, sending
        // photoId without any upload.
        if (file != null&&!file.equals("")) {
            NetInterfaceEngine.startUploadImage(c, params, sign, file, MethodName, callback);
        } else {
            NetInterfaceEngine.sendhttp(params, MethodName, callback);
        }
    }

    /**
     * 个人中心那边要修改背景的图片
     */
    public static void api_myHomeBG(Context c, String uid, String sign, File file,Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // Only vipId is sent, with no id or photoId, even though the endpoint is the same as
            // api_updateYcImg's.
            obj.put("vipId",uid);

        } catch (Exception e) {
            e.printStackTrace();
        }
        final String params = obj.toString();
        String MethodName = NetInterface.SERVER_URL + "pro/updateYcImg.do";
        // This method always takes the upload path and has no fallback for a null file.
        NetInterfaceEngine.startUploadImage(c, params, sign, file, MethodName, callback);
    }



    /**
     * 设置头像
     */
    public static void api_homePhoto(Context c, String uid, String photoId, String sign, File file,Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // The body holds the user id and photoId, and the image, if any, is sent alongside.
            obj.put("id", uid);
            obj.put("photoId", photoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String params = obj.toString();
        String MethodName = NetInterface.SERVER_URL + "vip/homePhoto.do";
        // This follows the same split as api_updateYcImg: a non-null file is uploaded, and
        // otherwise only the JSON body is posted to vip/homePhoto.do.
        if (file != null&&!file.equals("")) {
            NetInterfaceEngine.startUploadImage(c, params, sign, file, MethodName, callback);
        } else {
            NetInterfaceEngine.sendhttp(params, MethodName, callback);
        }
    }

    /**
     * 绑定手机号
     */
    public static void api_bdPhone(Context context, String uid, String phoneStr, String passwordStr, String code, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // The body uses the registration keys for phone, password and SMS code, plus id to
            // name the account being bound.
            obj.put("phone", phoneStr);
            obj.put("password", passwordStr);
            obj.put("vliaCode", code);
            obj.put("id", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String MethodName = NetInterface.SERVER_URL + "vip/bdPhone.do";
        NetInterfaceEngine.sendhttp(params, MethodName, callback);
    }

    /**
     * 绑定第三方
     */
    public static void api_bdOther(Context c, String uid, String plat_type, String device_type, String token_uid, String token_nick, String token_sex, String token_iocnurl, String token_city, String device, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // The body is the same third-party mapping as api_LoginByOther, plus id for the
            // existing account and an extra type field taken from device_type.
            obj.put("id", uid);
            obj.put("myId", token_uid);
            obj.put("shebh", device);
            obj.put("name", token_nick);
            obj.put("sex", token_sex);
            obj.put("imgHead", token_iocnurl);
            obj.put("birthd", "");
            // platform comes from plat_type here, whereas api_LoginByOther takes it from
            // mPlatform.
            obj.put("platform", plat_type);
            obj.put("type", device_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String params = obj.toString();
        String MethodName = NetInterface.SERVER_URL + "vip/updateThird.do";
        NetInterfaceEngine.sendhttp(params, MethodName, callback);
    }

    /**
     * 实名認證
     */
    public static void api_realName(Context context, String uid, String realName, String identityNumber, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("realName", realName);
            // identityNumber is sent under the key idCard.
            obj.put("idCard", identityNumber);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String MethodName = NetInterface.SERVER_URL + "vip/realName.do";
        NetInterfaceEngine.sendhttp(params, MethodName, callback);
    }

    //获取DJ信息
    public static void api_djInfo(Context context, String uid, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // The user id is the only field sent to vip/djInfo.do.
            obj.put("id", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String MethodName = NetInterface.SERVER_URL + "vip/djInfo.do";
        NetInterfaceEngine.sendhttp(params, MethodName, callback);
    }


}

/*
 * Builds JSON request bodies for the discover screen's server calls and hands them to
 * NetInterfaceEngine. Each static method puts its string arguments into a JSONObject under fixed
 * keys. It then serialises that object and sends it to NetInterface.SERVER_URL plus a "vip/....do"
 * path, with the caller's okhttp Callback. The methods share no state, so they can be called in
 * any order. Only api_updateGyqPhoto can take a second route: it uploads an image file along with
 * the same kind of JSON parameters.
 */
package com.talrivik.tosing.module.ui.discover.net;

import android.content.Context;

import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;

import java.io.File;

import okhttp3.Callback;

import org.json.JSONObject;

/**
 * 发现页接口方法引擎
 */
public class DiscoverNet {
    /**
     * Lazily created shared instance; the API methods are static and do not read it.
     */
    private static DiscoverNet engine;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DiscoverNet getEngine() {
        if (engine == null) {
            engine = new DiscoverNet();
        }
        return engine;
    }

    /**
     * 获取人坐标
     */
    public static void api_position(Context ct, String uid, Callback callback) {
        // The body holds only "id". Android's JSONObject.put with a null value removes the key, so
        // a null uid is sent as an empty object {}.
        JSONObject rootObj = null;
        try {
            rootObj = new JSONObject();
            rootObj.put("id", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = rootObj.toString();
        // The endpoint is plain string concatenation onto SERVER_URL, so SERVER_URL is expected to
        // end with a path separator.
        String url = NetInterface.SERVER_URL + "vip/position.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }


    /**
     * 发现主页获取用户数据
     */
    public static void api_discoverIndex(Context ct, String uid, String lng, String lat,
                                         Callback callback) {
        JSONObject rootObj = null;
        try {
            rootObj = new JSONObject();
            rootObj.put("id", uid);
            // Coordinates are stored as Java strings, so the body carries them quoted, e.g.
            // "lng":"116.3" rather than a JSON number.
            rootObj.put("lng", lng);
            rootObj.put("lat", lat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = rootObj.toString();
        String url = NetInterface.SERVER_URL + "vip/faxian.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }


    /**
     * 获取个人圈数据
     */
    public static void api_gyqIndex(Context ct, String id, String curPage, String type, Callback callback) {
        JSONObject rootObj = null;
        try {
            rootObj = new JSONObject();
            rootObj.put("id", id);
            // curPage travels as a string, e.g. "1", so any page arithmetic happens on the
            // caller's side before this call.
            rootObj.put("curPage", curPage);
            rootObj.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = rootObj.toString();
        String url = NetInterface.SERVER_URL + "vip/gyqIndex.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 点击发现周边的人
     */
    public static void api_nearPeople(Context ct, String id, String curPage, String type, String lng, String lat, Callback callback) {
        JSONObject rootObj = null;
        try {
            rootObj = new JSONObject();
            // The body has the same five keys as api_nearWorks; the two calls differ only in the
            // endpoint path.
            rootObj.put("id", id);
            rootObj.put("curPage", curPage);
            rootObj.put("type", type);
            rootObj.put("lng", lng);
            rootObj.put("lat", lat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = rootObj.toString();
        String url = NetInterface.SERVER_URL + "vip/nearPeople.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }


    /**
     * 点击发现周边的作品
     */
    public static void api_nearWorks(Context ct, String id, String curPage, String type, String lng, String lat, Callback callback) {
        JSONObject rootObj = null;
        try {
            rootObj = new JSONObject();
            rootObj.put("id", id);
            rootObj.put("curPage", curPage);
            rootObj.put("type", type);
            rootObj.put("lng", lng);
            rootObj.put("lat", lat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = rootObj.toString();
        String url = NetInterface.SERVER_URL + "vip/nearWorks.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }


    /**
     * 发现查找周边朋友
     */
    public static void api_findUsers(Context ct, String uid, String content,
                                     String curPage, String lng, String lat, Callback callback) {
        JSONObject rootObj = null;
        try {
            rootObj = new JSONObject();
            rootObj.put("id", uid);
            // content is the search text. Together with the paging and coordinate fields it makes
            // a five-key body keyed by "id" for the user.
            rootObj.put("content", content);
            rootObj.put("curPage", curPage);
            rootObj.put("lng", lng);
            rootObj.put("lat", lat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = rootObj.toString();
        String url = NetInterface.SERVER_URL + "vip/findUsers.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }


    /**
     * 地理位置的修改
     */
    public static void api_changeLot(Context ct, String uid, String lng, String lat, Callback callback) {
        JSONObject rootObj = null;
        try {
            rootObj = new JSONObject();
            // Sends the user's new longitude and latitude. The body has the same three keys as
            // api_discoverIndex, but goes to a different endpoint.
            rootObj.put("id", uid);
            rootObj.put("lng", lng);
            rootObj.put("lat", lat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = rootObj.toString();
        String url = NetInterface.SERVER_URL + "vip/changeLot.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 发现个人圈图片修改接口
     */
    public static void api_updateGyqPhoto(Context ct, String uid, String photoId, String filename,
                                          File tempFile, Callback callback) {

        JSONObject rootObj = null;
        try {
            rootObj = new JSONObject();
            rootObj.put("id", uid);
            // photoId identifies the picture being changed, and it is sent in both branches below.
            rootObj.put("photoId", photoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = rootObj.toString();
        String url = NetInterface.SERVER_URL + "vip/gyqPhoto.do";
        // With no file, only the JSON parameters go to gyqPhoto.do. Otherwise the same params, the
        // given filename and the file go through startUploadImage, which is the only call here
        // that receives the Context.
        if (tempFile == null || tempFile.equals("")) {//判断图片
            NetInterfaceEngine.sendhttp(params, url, callback);
        } else {
            NetInterfaceEngine.startUploadImage(ct, params, filename, tempFile, url,
                    callback);
        }

    }

}

package com.talrivik.tosing.module.ui.diyVedio.net;

import android.content.Context;

import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;

import java.io.File;
import java.util.List;

import okhttp3.Callback;

import org.json.JSONObject;

/**
 * 趣唱相册接口请求
 * Every reply is the envelope {"retCode":0,"retMsg":"...","data":...}; the notes below give "data".
 * Uploads are multipart (see NetInterfaceEngine.startUploadImage): form field "params" holds the
 * JSON body, each picture is a "file" part.
 */
public class DiyVedioNet {

    /**
     * 相册图片列表 of user uid. reply data: Album {num:int, maxNum:int (0 means 20), list:[{id, img}]}
     */
    public static void api_getAlbumList(Context ct, String uid, String curPage, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/albumList.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 上传一张相册图片 (multipart: "params" {id}, one "file" part named fileName). reply data: none
     */
    public static void api_sendImageAlbum(Context ct, String uid, String fileName, File file, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/albumPhoto.do";
        NetInterfaceEngine.startUploadImage(ct, params, fileName, file, url, callback);
    }

    /**
     * 一次上传多张相册图片 (multipart: "params" {id}, one "file" part per picture, each named fileName),
     * same path as api_sendImageAlbum. reply data: none
     */
    public static void api_sendImageAlbumList(Context ct, String uid, String fileName, List<File> files,
                                              Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/albumPhoto.do";
        NetInterfaceEngine.startUploadImages(ct, params, fileName, files, url, callback);
    }

    /**
     * 删除相册图片, ids joined by commas like "7,9". reply data: none
     */
    public static void api_delectAlbum(Context ct, String ids, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("ids", ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/delAlbum.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

}

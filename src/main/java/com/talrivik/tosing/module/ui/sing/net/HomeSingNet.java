package com.talrivik.tosing.module.ui.sing.net;

import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;

import okhttp3.Callback;

import org.json.JSONObject;

/**
 * 唱歌首页接口请求
 * Every reply is the envelope {"retCode":0,"retMsg":"...","data":...}; the notes below give "data".
 */
public class HomeSingNet {

    /**
     * 首页轮播的推荐歌曲。 reply data: [HotSong] (an array, not an object)
     */
    public static void api_HomeSing(Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/homeSing.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 热门歌曲（分页，curPage "1", "2", ...）。 reply data: {last:boolean, results:[HotSong]}
     */
    public static void api_Home_Hot_Song(String curPage, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/hotSong.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

}

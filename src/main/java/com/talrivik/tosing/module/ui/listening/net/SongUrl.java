package com.talrivik.tosing.module.ui.listening.net;

import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;

import okhttp3.Callback;

import org.json.JSONObject;

/**
 * 歌曲地址接口请求
 * Every reply is the envelope {"retCode":0,"retMsg":"...","data":...}; the notes below give "data".
 */
public class SongUrl {

    /**
     * 在线听歌/下载的歌曲信息。 quality: "0" default, "1" 标清 / "2" 高清 / "3" 超清 (MV); mode: "n" play,
     * "a" download or MV quality switch; flag: always "1"; songType: "audio" | "video".
     * reply data: SongBean {name, singerName, ycUrl (original), bzUrl (accompaniment), gcUrl (.lrc),
     * toneUrl (.krc), imgAlbumUrl, imgHead, num:int, qztime (prelude ms), size, type}
     */
    public static void api_SongUrl_Mp3(String songId, String quality, String mode, String flag,
                                       String songType, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("songId", songId);
            obj.put("quality", quality);
            obj.put("mode", mode);
            obj.put("flag", flag);
            obj.put("songType", songType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/songUrlMp3.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 练唱/录歌用的歌曲信息，same parameters as api_SongUrl_Mp3 (mode "y"). reply data: SongBean, as
     * for api_SongUrl_Mp3
     */
    public static void api_SongUrl(String songId, String quality, String mode, String flag,
                                   String songType, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("songId", songId);
            obj.put("quality", quality);
            obj.put("mode", mode);
            obj.put("flag", flag);
            obj.put("songType", songType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/songUrl.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 听歌页的热门推荐。 reply data: {results:[HotSong]}
     */
    public static void api_HotRecomment(Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/hotRecommend.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

}

/*
 * Builds the JSON request body for each song-list endpoint and passes it to
 * NetInterfaceEngine.sendhttp with a path under NetInterface.SERVER_URL and the caller's Callback.
 * The paged calls send one filter value plus curPage as a string, and the category and singer
 * lists send an empty object. No reply is parsed here; the callback receives it unchanged.
 */
package com.talrivik.tosing.module.ui.search.net;

import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;

import okhttp3.Callback;

import org.json.JSONObject;

/**
 * 点歌用的歌曲列表：搜索、分类、歌手。
 * Every reply is the envelope {"retCode":0,"retMsg":"...","data":...}; the notes below give "data".
 * The paged lists take curPage "1", "2", ... and answer {last:boolean, results:[HotSong]}.
 */
public class SongListNet {

    /**
     * 按歌名或歌手搜索歌曲（分页）。
     */
    public static void api_SearchSong(String key, String curPage, Callback callback) {
        // With String values, put does not fail on a null one; it removes the key, so that field
        // is simply left out of the body.
        JSONObject obj = new JSONObject();
        try {
            obj.put("key", key);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: key "abc" and curPage "2" send a body with "key":"abc" and "curPage":"2" to
        // pro/searchSong.do.
        NetInterfaceEngine.sendhttp(obj.toString(), NetInterface.SERVER_URL + "pro/searchSong.do", callback);
    }

    /**
     * 歌曲分类。 reply data: [{typeName, num, imgAlbumUrl}]
     */
    public static void api_SongTypes(Callback callback) {
        // The body is the empty object {}, since this list takes no parameters.
        NetInterfaceEngine.sendhttp(new JSONObject().toString(), NetInterface.SERVER_URL + "pro/songTypes.do", callback);
    }

    /**
     * 某个分类的歌曲（分页）。
     */
    public static void api_TypeSongs(String typeName, String curPage, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("typeName", typeName);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same body layout as the search call, with typeName in place of key.
        NetInterfaceEngine.sendhttp(obj.toString(), NetInterface.SERVER_URL + "pro/typeSongs.do", callback);
    }

    /**
     * 歌手列表。 reply data: [{singerName, imgHead, num}]
     */
    public static void api_Singers(Callback callback) {
        NetInterfaceEngine.sendhttp(new JSONObject().toString(), NetInterface.SERVER_URL + "pro/singerList.do", callback);
    }

    /**
     * 某个歌手的歌曲（分页）。
     */
    public static void api_SingerSongs(String singerName, String curPage, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("singerName", singerName);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same layout again, with singerName as the filter.
        NetInterfaceEngine.sendhttp(obj.toString(), NetInterface.SERVER_URL + "pro/singerSongs.do", callback);
    }
}

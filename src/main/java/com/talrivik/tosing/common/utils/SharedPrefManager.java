/*
 * Keeps each list reply as a JSON string under its own key in one private SharedPreferences file,
 * through a singleton made on first use. Every cache method goes through put and every getter
 * through get, so the same key string must appear in both halves of a pair. Personal settings are
 * turned into JSON by Gson and back. clearAllData empties the whole file at once.
 */
package com.talrivik.tosing.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.entry.PersonSet;

/**
 * 接口数据缓存：the last good reply of each list, kept for use without network, and the cached
 * personal settings. Each cacheApiX(json) is read back by getCacheApiX() ("" when nothing is
 * cached).
 */
public class SharedPrefManager {

    /**
     * All cached replies live in this one file, so clearAllData removes every one of them
     * together.
     */
    private static final String FILE_NAME = "tosing_api_cache";

    /**
     * Made by the first getInstance call and then kept for the life of the process.
     */
    private static SharedPrefManager instance;

    private final SharedPreferences sp;

    private SharedPrefManager() {
        // The context comes from BaseApplication, not from a caller, so the singleton keeps no
        // activity alive.
        sp = BaseApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling it for the first time at once still make only one
     * instance.
     */
    public static synchronized SharedPrefManager getInstance() {
        if (instance == null) {
            instance = new SharedPrefManager();
        }
        return instance;
    }

    private void put(String key, String json) {
        // apply changes the in-memory value at once and writes to disk in the background, so a
        // getter called right after returns the new json; a null json removes the key, and the
        // getter then gives "".
        sp.edit().putString(key, json).apply();
    }

    private String get(String key) {
        // An empty-string default lets callers tell "nothing cached" apart without a null check.
        return sp.getString(key, "");
    }

    /** 听歌页热门推荐 */
    public void cacheApimusiclistening(String json) {
        put("musiclistening", json);
    }

    public String getCacheApimusiclistening() {
        return get("musiclistening");
    }

    /** 原创三首榜单 */
    public void cacheApiuploadorigintop(String json) {
        put("uploadorigintop", json);
    }

    public String getCacheApiuploadorigintop() {
        return get("uploadorigintop");
    }

    /** 热播原创第一页 */
    public void cacheApioriginhot(String json) {
        put("originhot", json);
    }

    public String getCacheApioriginhot() {
        return get("originhot");
    }

    /** 原创排行榜第一页 */
    public void cacheApiorigintop(String json) {
        put("origintop", json);
    }

    public String getCacheApiorigintop() {
        return get("origintop");
    }

    /** 原创首页分组 */
    public void cacheApioriginIndex(String json) {
        put("originIndex", json);
    }

    public String getCacheApioriginIndex() {
        return get("originIndex");
    }

    /** 原创首页轮播图 */
    public void cacheApioriginBanner(String json) {
        put("originBanner", json);
    }

    public String getCacheApioriginBanner() {
        return get("originBanner");
    }

    /** 首发原创第一页 */
    public void cacheApioriginfirst(String json) {
        put("originfirst", json);
    }

    public String getCacheApioriginfirst() {
        return get("originfirst");
    }

    /** 歌友圈 */
    public void cacheApiClubData(String json) {
        put("ClubData", json);
    }

    public String getCacheApiClubData() {
        return get("ClubData");
    }

    /** 黑名单第一页 */
    public void cacheApiBlackList(String json) {
        put("BlackList", json);
    }

    public String getCacheApiBlackList() {
        return get("BlackList");
    }

    /** 唱歌首页推荐歌曲 */
    public void cacheApiindexmusic(String json) {
        put("indexmusic", json);
    }

    public String getCacheApiindexmusic() {
        return get("indexmusic");
    }

    /** 热门歌曲第一页 */
    public void CacheApiHotmusic(String json) {
        // Stored under "Hotmusic", and read back by getCacheApiHotmusic under the same key.
        put("Hotmusic", json);
    }

    public String getCacheApiHotmusic() {
        return get("Hotmusic");
    }

    /** 周边作品 */
    public void cacheApiNearbyProduction(String json) {
        put("NearbyProduction", json);
    }

    public String getCacheApiNearbyProduction() {
        return get("NearbyProduction");
    }

    /** 周边的人 */
    public void cacheApiNearbyPerson(String json) {
        put("NearbyPerson", json);
    }

    public String getCacheApiNearbyPerson() {
        return get("NearbyPerson");
    }

    /** 个人设置, kept as Gson JSON */
    public void cacheApiPersonSet(PersonSet personSet) {
        // A null personSet becomes the text "null", which is not empty, so the getter passes it to
        // Gson, which gives null back.
        put("PersonSet", new Gson().toJson(personSet));
    }

    /** The cached personal settings, or null when none are cached. */
    public PersonSet getCacheApiPersonSet() {
        String json = get("PersonSet");
        // Empty means never cached or cleared since; Gson is not called on it.
        if (json.isEmpty()) {
            return null;
        }
        // A stored string that is not valid JSON for PersonSet makes Gson throw, rather than
        // return null.
        return new Gson().fromJson(json, PersonSet.class);
    }

    /** 清除缓存: drops every cached reply and the cached personal settings. */
    public void clearAllData() {
        // Afterwards every getter returns "" and getCacheApiPersonSet returns null until something
        // is cached again.
        sp.edit().clear().apply();
    }

}

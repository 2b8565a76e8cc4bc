/*
 * Parses the unread message counters out of a reply: objectFromData reads the JSON text under a
 * key, and Gson copies its seven integers into fields read by getters.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts of unread messages: new fans, replies, comments, collections, flowers, system notices, shares.
 */
public class Jpuls {
    private int fsnum;
    private int hfnum;
    private int plnum;
    private int scnum;
    private int xhnum;
    private int xtnum;
    private int zfnum;

    /**
     * Returns null if str is not JSON or lacks key. A counter absent from the inner JSON stays 0.
     */
    public static Jpuls objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), Jpuls.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getFsnum() {
        return fsnum;
    }

    public int getHfnum() {
        return hfnum;
    }

    public int getPlnum() {
        return plnum;
    }

    public int getScnum() {
        return scnum;
    }

    public int getXhnum() {
        return xhnum;
    }

    public int getXtnum() {
        return xtnum;
    }

    public int getZfnum() {
        return zfnum;
    }
}

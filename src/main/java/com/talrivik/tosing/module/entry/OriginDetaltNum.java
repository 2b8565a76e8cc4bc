/*
 * Reads a work's four counters from the JSON text under a key of a reply, using org.json to unwrap
 * it and Gson to fill the fields.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A work's counts: plays, flowers, comments, shares.
 */
public class OriginDetaltNum {
    private int bfnum;
    private int xfnum;
    private int plnum;
    private int zfnum;

    /**
     * Returns null on a JSONException. A counter missing from the JSON reads as 0.
     */
    public static OriginDetaltNum objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), OriginDetaltNum.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getBfnum() {
        return bfnum;
    }

    public int getXfnum() {
        return xfnum;
    }

    public int getPlnum() {
        return plnum;
    }

    public int getZfnum() {
        return zfnum;
    }
}

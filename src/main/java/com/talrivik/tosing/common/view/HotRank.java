/*
 * Holds one entry of a ranking list as Gson fills it from JSON, with read-only getters. Gson sets
 * the private fields by matching JSON keys to field names, so renaming a field changes which key
 * it reads.
 */
package com.talrivik.tosing.common.view;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A work in a cover ranking: type "audio" or "video"; ycVipId/ycVipName/imgHead its author.
 */
public class HotRank {
    private String id;
    private String type;
    private String name;
    private String ycVipId;
    private String ycVipName;
    private String imgHead;
    private int bfnum;
    private int xhnum;
    private int plnum;
    private int zfnum;

    /**
     * Parses str as a JSON object, takes the value stored under key as text, and lets Gson turn
     * that text into a list of HotRank. If str is malformed or the key is missing, a JSONException
     * is thrown, caught here, and the method returns null, so callers must check for null.
     */
    public static List<HotRank> arrayHotRankFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<HotRank>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getYcVipId() {
        return ycVipId;
    }

    public String getYcVipName() {
        return ycVipName;
    }

    public String getImgHead() {
        return imgHead;
    }

    public int getBfnum() {
        return bfnum;
    }

    public int getXhnum() {
        return xhnum;
    }

    public int getPlnum() {
        return plnum;
    }

    public int getZfnum() {
        return zfnum;
    }
}

/*
 * Maps the JSON string stored under key in a response to one WorkUrlBean through Gson, giving null
 * when the outer text or the key is missing.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file of a work.
 */
public class WorkUrlBean {
    private String ycUrl;

    public static WorkUrlBean objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // Gson fills ycUrl by reflection, since the class has no setter.
            return new Gson().fromJson(jsonObject.getString(key), WorkUrlBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getYcUrl() {
        return ycUrl;
    }
}

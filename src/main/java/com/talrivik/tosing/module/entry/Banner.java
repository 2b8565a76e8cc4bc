/*
 * Gson fills img by matching the JSON key to the field name. arrayBannerFromData takes the text
 * stored under key in the top-level object and parses it as a list; it returns null when the text
 * is not JSON or the key is missing.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture of the originals home page carousel.
 */
public class Banner {
    private String img;

    public static List<Banner> arrayBannerFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // A TypeToken is needed because the list's element type is erased at runtime, and Gson
            // would otherwise not know to build Banner objects.
            Type listType = new TypeToken<ArrayList<Banner>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getImg() {
        return img;
    }
}

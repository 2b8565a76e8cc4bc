/*
 * Holds one work of the top list as a flat row; arrayUpLoadOriginTopFromData decodes the whole
 * list at once from the text under a key of a server reply.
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
 * A work of the top list shown after an upload: type "audio" or "video"; ycVipId its author.
 */
public class UpLoadOriginTop {
    private String id;
    private String type;
    private String name;
    private String ycVipId;
    private String imgAlbumUrl;

    public static List<UpLoadOriginTop> arrayUpLoadOriginTopFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // The anonymous TypeToken subclass keeps the element type, so Gson builds
            // UpLoadOriginTop objects, not maps.
            Type listType = new TypeToken<ArrayList<UpLoadOriginTop>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A reply that is not a JSON object or a missing key ends here with null instead of an
        // empty list, after the JSONException is printed.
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

    public String getImgAlbumUrl() {
        return imgAlbumUrl;
    }
}

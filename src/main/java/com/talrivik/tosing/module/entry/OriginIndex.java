/*
 * Holds one section of the originals home page as Gson decodes it from a server reply.
 * arrayOriginIndexFromData parses the reply as a JSON object, takes the text under the given key
 * and has Gson map it to a list of sections, each with its code and ListBean rows. Gson fills
 * fields by their names, so renaming a field breaks the mapping.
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
 * One section of the originals home page: code "rbyc" (hot), "ycphb" (top) or "ycsf" (new), and its works.
 */
public class OriginIndex {
    private String code;
    /**
     * Starts as an empty list, so a section with no list key gives callers an empty list, not
     * null; Gson keeps it because it builds the object through the implicit no-argument
     * constructor.
     */
    private List<ListBean> list = new ArrayList<>();

    public static List<OriginIndex> arrayOriginIndexFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // OriginIndex objects rather than plain maps.
            Type listType = new TypeToken<ArrayList<OriginIndex>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when str is not a JSON object or has no key: the JSONException was only printed,
        // so callers must check for null. Malformed list text under the key throws Gson's
        // JsonSyntaxException, which this catch does not cover.
        return null;
    }

    public String getCode() {
        return code;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * A work: type "audio" or "video"; mvType "0"/"1" KTV, "2" MV, "3" DIY, "4" MP3;
     * bfnum plays, xhnum flowers, plnum comments, zfnum shares.
     */
    public static class ListBean {
        private String id;
        private String type;
        private String name;
        private String ycVipId;
        private String ycVipName;
        private String imgAlbumUrl;
        private String mvType;
        /**
         * Counts are ints, so a count the server leaves out reads as 0, not null.
         */
        private int bfnum;
        private int xhnum;
        private int plnum;
        private int zfnum;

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

        public String getImgAlbumUrl() {
            return imgAlbumUrl;
        }

        public String getMvType() {
            return mvType;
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
}

/*
 * Holds one page of a user's original or shared works, decoded by Gson. Two factories exist: one
 * maps the whole reply string directly onto the page, the other first parses the reply as a JSON
 * object and maps only the text under the given key. Paging comes through curPage, total and last,
 * with rows in ResultsBean.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a user's original or shared works.
 */
public class OriginWorkNew {
    private int curPage;
    private int total;
    private boolean last;
    /**
     * Empty by default through the no-argument constructor Gson runs, so a page without results
     * gives an empty list.
     */
    private List<ResultsBean> results = new ArrayList<>();

    /**
     * Takes str as the page itself, with no wrapping key; nothing is caught, so malformed JSON
     * surfaces as Gson's JsonSyntaxException instead of a null return.
     */
    public static OriginWorkNew objectFromData(String str) {
        return new Gson().fromJson(str, OriginWorkNew.class);
    }

    /**
     * Use this overload when the page sits under a key of a larger reply; a missing key or a reply
     * that is not a JSON object prints the JSONException and returns null.
     */
    public static OriginWorkNew objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), OriginWorkNew.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getCurPage() {
        return curPage;
    }

    public int getTotal() {
        return total;
    }

    public boolean isLast() {
        return last;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * A work: id the row id, ycId the work id, ycVipId its author; type "audio" or "video";
     * mvType "0"/"1" KTV, "2" MV, "3" DIY, "4" MP3.
     */
    public static class ResultsBean {
        private String id;
        private String ycId;
        private String ycVipId;
        private String name;
        private String type;
        private String mvType;
        private String imgAlbumUrl;
        /**
         * Counts are ints and default to 0 when the server omits them.
         */
        private int bfnum;
        private int xhnum;
        private int plnum;
        private int zfnum;

        public String getId() {
            return id;
        }

        public String getYcId() {
            return ycId;
        }

        public String getYcVipId() {
            return ycVipId;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getMvType() {
            return mvType;
        }

        public String getImgAlbumUrl() {
            return imgAlbumUrl;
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

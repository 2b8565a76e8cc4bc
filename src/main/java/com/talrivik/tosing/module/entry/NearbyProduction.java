/*
 * Parses a page of works published nearby: objectFromData takes the JSON under a key, and Gson
 * builds the paging fields and one ResultsBean per work. Each row carries the author's vipId next
 * to the work id, plus its kind, cover, distance text and four counts.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of works published near the user.
 */
public class NearbyProduction {
    private int total;
    private boolean last;
    /**
     * Gson keeps this empty list when the JSON has no results key, so callers can iterate without
     * a null check.
     */
    private List<ResultsBean> results = new ArrayList<>();

    /**
     * Returns null if str is not JSON or key is absent. A malformed value under key raises a Gson
     * exception instead.
     */
    public static NearbyProduction objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), NearbyProduction.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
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
     * A work nearby: vipId its author; type "audio" or "video"; mvType "0"/"1" KTV, "2" MV, "3" DIY, "4" MP3;
     * distance as shown, e.g. "1.2km".
     */
    public static class ResultsBean {
        private String id;
        private String vipId;
        private String name;
        private String type;
        private String mvType;
        private String imgAlbumUrl;
        private String distance;
        /**
         * These counts stay 0 when the JSON omits them.
         */
        private int bfnum;
        private int xhnum;
        private int plnum;
        private int zfnum;

        public String getId() {
            return id;
        }

        public String getVipId() {
            return vipId;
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

        public String getDistance() {
            return distance;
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

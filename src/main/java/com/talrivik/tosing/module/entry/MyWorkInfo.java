/*
 * Parses a page of the user's works: objectFromData unwraps the JSON under a key, and Gson fills
 * the paging fields and one ResultsBean per work with its name, cover, kind and four counts. Only
 * ResultsBean is Serializable, so a single work can be passed where a Serializable is needed,
 * while the page object cannot.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's own original works.
 */
public class MyWorkInfo {
    private int curPage;
    private int total;
    private boolean last;
    private List<ResultsBean> results = new ArrayList<>();

    /**
     * Returns null when str is not JSON or has no value under key, after printing the stack trace.
     */
    public static MyWorkInfo objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), MyWorkInfo.class);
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
     * A work: mvType "0"/"1" KTV, "2" MV, "3" DIY, "4" MP3.
     */
    public static class ResultsBean implements Serializable {
        /**
         * Kept fixed so that serialized works stay readable while the fields stay compatible.
         */
        private static final long serialVersionUID = 1L;

        private String id;
        private String name;
        private String imgAlbumUrl;
        private String mvType;
        /**
         * These counts default to 0 when the JSON leaves them out.
         */
        private int bfnum;
        private int xhnum;
        private int plnum;
        private int zfnum;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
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

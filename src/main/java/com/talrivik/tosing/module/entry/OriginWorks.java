/*
 * Holds one page of the user's flowered works, decoded by Gson from the text under a key of a
 * server reply; each row keeps only a name, an album image address and the flower count.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's works that received flowers.
 */
public class OriginWorks {
    private int curPage;
    private int total;
    /**
     * Left as an empty list when the reply has no results key.
     */
    private List<ResultsBean> results = new ArrayList<>();

    public static OriginWorks objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // A JSONException, from a reply that is not a JSON object or has no such key, is
            // printed and null returned.
            return new Gson().fromJson(jsonObject.getString(key), OriginWorks.class);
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

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * A work and the flowers it received.
     */
    public static class ResultsBean {
        private String name;
        private String imgAlbumUrl;
        private int xhnum;

        public String getName() {
            return name;
        }

        public String getImgAlbumUrl() {
            return imgAlbumUrl;
        }

        public int getXhnum() {
            return xhnum;
        }
    }
}

/*
 * One page of collected works that Gson fills by matching JSON keys to field names, with no
 * renaming annotations, so a field renamed in the code stops being filled. objectFromData reads
 * the object stored under key, and the nested ResultsBean holds each work.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of works the user collected (or shared on).
 */
public class CollectionBean {
    private int curPage;
    private int total;
    private boolean last;
    /**
     * Stays an empty list when the JSON has no "results" key, because Gson builds the object
     * through its default constructor.
     */
    private List<ResultsBean> results = new ArrayList<>();

    /**
     * Returns null when str is not JSON or lacks key, since getString throws JSONException in both
     * cases; callers must check for null.
     */
    public static CollectionBean objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), CollectionBean.class);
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
     * A collected work: id the collection row id, ycId the work id, ycVipId its author; type "audio" or
     * "video"; mvType "0"/"1" KTV, "2" MV, "3" DIY, "4" MP3; size in MB; songId/songType the song it sings;
     * skipPrelude the prelude length in ms as text.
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
         * size and skipPrelude arrive as text and have to be parsed before they are used as
         * numbers.
         */
        private String size;
        private String songId;
        private String songType;
        private String skipPrelude;
        /**
         * These four counts are ints, and any that the JSON leaves out stay 0.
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

        public String getSize() {
            return size;
        }

        public String getSongId() {
            return songId;
        }

        public String getSongType() {
            return songType;
        }

        public String getSkipPrelude() {
            return skipPrelude;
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

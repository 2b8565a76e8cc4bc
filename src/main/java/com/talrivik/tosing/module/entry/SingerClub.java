/*
 * Holds one page of singer-club posts, decoded by Gson from the text under a key of a server
 * reply. The page has total and last but no current-page number. Each ResultsBean row mixes poster
 * fields, the post text and the posted work's fields with its counts; coded values such as type,
 * mvType and tempType stay Strings, so callers compare text, not numbers.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the singer club: works posted by users.
 */
public class SingerClub {
    private int total;
    private boolean last;
    /**
     * Stays an empty list when results is absent, since Gson builds the page through the implicit
     * no-argument constructor.
     */
    private List<ResultsBean> results = new ArrayList<>();

    public static SingerClub objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // A reply that is not a JSON object or lacks key prints its JSONException and yields
            // null; a malformed page under the key throws Gson's JsonSyntaxException instead.
            return new Gson().fromJson(jsonObject.getString(key), SingerClub.class);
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
     * A post: name/vipId/imgHead its poster, remark its text, ycName the work's title; type "audio" or
     * "video"; mvType "0"/"1" KTV, "2" MV, "3" DIY, "4" MP3; tempType "1" for an original.
     */
    public static class ResultsBean {
        private String id;
        private String type;
        private String name;
        private String vipId;
        private String imgHead;
        private String createDate;
        private String remark;
        private String ycName;
        private String mvType;
        private String imgAlbumUrl;
        /**
         * Kept as String, so a check for an original compares with "1" through equals, not ==.
         */
        private String tempType;
        /**
         * Counts are ints and read as 0 when the server leaves them out.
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

        public String getVipId() {
            return vipId;
        }

        public String getImgHead() {
            return imgHead;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getRemark() {
            return remark;
        }

        public String getYcName() {
            return ycName;
        }

        public String getMvType() {
            return mvType;
        }

        public String getImgAlbumUrl() {
            return imgAlbumUrl;
        }

        public String getTempType() {
            return tempType;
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

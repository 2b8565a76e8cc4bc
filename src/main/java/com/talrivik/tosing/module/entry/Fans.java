/*
 * Holds one page of the user's messages parsed from a server reply: objectFromData pulls the JSON
 * text under a given key, and Gson fills the page counters and the ResultsBean rows. Each row
 * joins the user who sent the message with the work it concerns, so a caller can show the sender
 * and identify the work by ycId and ycVipId. Every value is read through getters only.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's messages of one kind (new fans, comments, replies, flowers, ...).
 */
public class Fans {
    private int curPage;
    private int total;
    private boolean last;
    /**
     * Initialised here so that a reply without a results array gives an empty list, not null.
     */
    private List<ResultsBean> results = new ArrayList<>();

    /**
     * Two parses happen: org.json reads the outer reply, then Gson reads the value under key. A
     * JSONException from the first step ends in null.
     */
    public static Fans objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), Fans.class);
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
     * A message: hisId/name/imgHead/sex/level the user it comes from (sex "2" woman); content its text;
     * ycId/ycVipId/type the work it is about (type "audio" or "video").
     */
    public static class ResultsBean {
        private String hisId;
        private String name;
        private String imgHead;
        private String sex;
        private String level;
        private String content;
        private String createDate;
        private String ycId;
        private String ycVipId;
        private String type;

        public String getHisId() {
            return hisId;
        }

        public String getName() {
            return name;
        }

        public String getImgHead() {
            return imgHead;
        }

        public String getSex() {
            return sex;
        }

        public String getLevel() {
            return level;
        }

        public String getContent() {
            return content;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getYcId() {
            return ycId;
        }

        public String getYcVipId() {
            return ycVipId;
        }

        public String getType() {
            return type;
        }
    }
}

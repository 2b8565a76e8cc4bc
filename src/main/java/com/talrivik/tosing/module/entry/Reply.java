/*
 * Holds one page of replies to a comment, decoded by Gson from the text under a key of a server
 * reply. It carries no last flag, so curPage and total are its only paging fields.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the replies to a comment.
 */
public class Reply {
    private int curPage;
    private int total;
    /**
     * Empty by default, so a page without results yields an empty list.
     */
    private List<ResultsBean> results = new ArrayList<>();

    public static Reply objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // On a JSONException, from a reply that is not a JSON object or a missing key, prints
            // the trace and returns null.
            return new Gson().fromJson(jsonObject.getString(key), Reply.class);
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
     * A reply: vipId/vipName/imgHead its writer.
     */
    public static class ResultsBean {
        private String id;
        private String vipId;
        private String vipName;
        private String imgHead;
        /**
         * Content and createDate are passed through as sent, with no parsing here.
         */
        private String content;
        private String createDate;

        public String getId() {
            return id;
        }

        public String getVipId() {
            return vipId;
        }

        public String getVipName() {
            return vipName;
        }

        public String getImgHead() {
            return imgHead;
        }

        public String getContent() {
            return content;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}

/*
 * Turns a reply text holding a page of comments into objects: objectFromData finds the JSON text
 * under one key and lets Gson fill CommentReply, each ResultsBean comment and each nested ListBean
 * reply from it. No class here has setters, so the objects are read-only after parsing. curPage,
 * total and last tell a caller which page it holds and whether it is the last one.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of comments on a work.
 */
public class CommentReply {
    private int curPage;
    private int total;
    private boolean last;
    /**
     * Starts as an empty list, so it stays empty rather than null when the JSON has no results
     * key, because Gson keeps the value set by the no-argument constructor.
     */
    private List<ResultsBean> results = new ArrayList<>();

    /**
     * Returns null when str is not JSON or has no value under key. Only JSONException is caught,
     * so a Gson parse error in the inner text reaches the caller.
     */
    public static CommentReply objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), CommentReply.class);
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
     * A comment: vipId/vipName/imgHead its writer; createDate "yyyy-MM-dd HH:mm:ss"; type "1" when it can be
     * replied to; list its replies.
     */
    public static class ResultsBean {
        private String id;
        private String vipId;
        private String vipName;
        private String imgHead;
        private String content;
        private String createDate;
        private String type;
        private List<ListBean> list = new ArrayList<>();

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

        public String getType() {
            return type;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * A reply to a comment.
         */
        public static class ListBean {
            private String replyVipName;
            private String replyImgHead;
            private String replyContent;

            public String getReplyVipName() {
                return replyVipName;
            }

            public String getReplyImgHead() {
                return replyImgHead;
            }

            public String getReplyContent() {
                return replyContent;
            }
        }
    }
}

/*
 * Holds one page of the user's recharge history, decoded by Gson from the text under a key of a
 * server reply, with paging fields curPage, total and last and one ResultsBean per recharge.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's recharges.
 */
public class RechargeDetailed {
    private int curPage;
    private int total;
    private boolean last;
    /**
     * Gson keeps this empty list when the page has no results key.
     */
    private List<ResultsBean> results = new ArrayList<>();

    public static RechargeDetailed objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // Returns null after printing the JSONException if the reply is not a JSON object or
            // lacks key; callers must check.
            return new Gson().fromJson(jsonObject.getString(key), RechargeDetailed.class);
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
     * A recharge: totalFee the amount paid in yuan, as text.
     */
    public static class ResultsBean {
        private String id;
        /**
         * Kept as text, so any arithmetic needs parsing first.
         */
        private String totalFee;
        private String createDate;

        public String getId() {
            return id;
        }

        public String getTotalFee() {
            return totalFee;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}

/*
 * Holds one page of system notices, decoded by Gson from the text under a key of a server reply;
 * each ResultsBean carries only the notice text and date.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of system notices.
 */
public class SystemData {
    private int total;
    private boolean last;
    /**
     * Empty by default, so a page with no results key gives an empty list.
     */
    private List<ResultsBean> results = new ArrayList<>();

    public static SystemData objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // Prints the JSONException and returns null if the reply is not a JSON object or has
            // no such key.
            return new Gson().fromJson(jsonObject.getString(key), SystemData.class);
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
     * A notice: its text and date.
     */
    public static class ResultsBean {
        private String remark;
        private String createDate;

        public String getRemark() {
            return remark;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}

/*
 * One blacklist page that Gson fills by matching JSON keys to field names, so renaming a field
 * stops it from being filled.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's blacklist. results are the blacklisted users.
 */
public class BlackName {
    private int total;
    private boolean last;
    /**
     * Stays an empty list when the JSON has no "results" key, because Gson builds the object
     * through its default constructor.
     */
    private List<ResultsBean> results = new ArrayList<>();

    /**
     * Returns null when str is not JSON or has no key; getString throws JSONException in both
     * cases.
     */
    public static BlackName objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), BlackName.class);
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
     * A blacklisted user: id is the blacklist row id; sex "2" woman; level the bare level number.
     */
    public static class ResultsBean {
        private String id;
        private String name;
        private String imgHead;
        private String sex;
        private String level;

        public String getId() {
            return id;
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
    }
}

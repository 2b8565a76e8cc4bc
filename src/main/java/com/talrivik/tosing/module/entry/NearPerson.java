/*
 * Parses a page of nearby users: objectFromData reads the JSON text under a key, and Gson fills
 * total, last and one ResultsBean per user, each read through getters.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of users near the user.
 */
public class NearPerson {
    private int total;
    private boolean last;
    /**
     * Starts empty so that a reply with no results key yields no rows instead of null.
     */
    private List<ResultsBean> results = new ArrayList<>();

    /**
     * On a JSONException from bad input or a missing key, it prints the trace and returns null.
     * Gson errors on the inner text are not caught.
     */
    public static NearPerson objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), NearPerson.class);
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
     * A user nearby: sex "1" man / "2" woman; distance as shown, e.g. "1.2km".
     */
    public static class ResultsBean {
        private String id;
        private String name;
        private String imgHead;
        private String sex;
        private String level;
        private String distance;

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

        public String getDistance() {
            return distance;
        }
    }
}

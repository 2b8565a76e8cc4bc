package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's level page: jfsum the points (an integer as text), rule the text of the rules, and the ways
 * to earn points.
 */
public class Integral {
    private String jfsum;
    private String rule;
    private String levelName;
    private String levelImg;
    private List<ListBean> list = new ArrayList<>();

    public static Integral objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), Integral.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getJfsum() {
        return jfsum;
    }

    public String getRule() {
        return rule;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getLevelImg() {
        return levelImg;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * A way to earn points: score the points it gives.
     */
    public static class ListBean {
        private String img;
        private String name;
        private String score;
        private String remark;

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }

        public String getScore() {
            return score;
        }

        public String getRemark() {
            return remark;
        }
    }
}

package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's photo album: num pictures in it, maxNum the most it may hold (0 means the default 20),
 * list the pictures.
 */
public class Album {
    private int num;
    private int maxNum;
    private List<ListBean> list = new ArrayList<>();

    public static Album objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), Album.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getNum() {
        return num;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One picture: its id and image URL.
     */
    public static class ListBean {
        private String id;
        private String img;

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }
    }
}

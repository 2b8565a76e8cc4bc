/*
 * Maps a page of the user's fans straight from JSON text with Gson, with no outer key to unwrap,
 * into read-only fan rows and a last flag.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's fans.
 */
public class MyFans {
    private boolean last;
    /**
     * Stays an empty list when the JSON has no results, because Gson keeps this initial value.
     */
    private List<ResultsBean> results = new ArrayList<>();

    /**
     * Unlike the keyed parsers, it takes the page JSON itself and catches nothing, so a Gson
     * syntax error reaches the caller.
     */
    public static MyFans objectFromData(String str) {
        return new Gson().fromJson(str, MyFans.class);
    }

    public boolean isLast() {
        return last;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * A fan: sex "1" man / "2" woman; level the bare level number.
     */
    public static class ResultsBean {
        private String id;
        private String name;
        private String imgHead;
        private String sex;
        private String level;
        private String levelName;
        private String levelImg;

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

        public String getLevelName() {
            return levelName;
        }

        public String getLevelImg() {
            return levelImg;
        }
    }
}

package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the coin (or flower) account: income and spending.
 */
public class QCBDetailed {
    private int curPage;
    private int total;
    private boolean last;
    private List<ResultsBean> results = new ArrayList<>();

    public static QCBDetailed objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), QCBDetailed.class);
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
     * A change: remark what it was for, score the amount with its sign (e.g. "+5"), curSum the balance after.
     */
    public static class ResultsBean {
        private String remark;
        private String score;
        private String curSum;
        private String createDate;

        public String getRemark() {
            return remark;
        }

        public String getScore() {
            return score;
        }

        public String getCurSum() {
            return curSum;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}

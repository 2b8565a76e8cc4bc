package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in page: isqd "0" when signed in today, lxday the days in a row, qcbsum the coins,
 * everyday/shouqi the texts of the fixed and the lucky sign-in, rule the rules.
 */
public class SignIn {
    private String isqd;
    private String lxday;
    private String everyday;
    private String shouqi;
    private String rule;
    private int qcbsum;

    public static SignIn objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), SignIn.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getIsqd() {
        return isqd;
    }

    public String getLxday() {
        return lxday;
    }

    public String getEveryday() {
        return everyday;
    }

    public String getShouqi() {
        return shouqi;
    }

    public String getRule() {
        return rule;
    }

    public int getQcbsum() {
        return qcbsum;
    }
}

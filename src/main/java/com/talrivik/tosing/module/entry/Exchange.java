package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchange rate: minscore the least that can be bought, valuta how many (flowers or coins) one yuan buys;
 * both are decimal numbers as text.
 */
public class Exchange {
    private String minscore;
    private String valuta;

    public static Exchange objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), Exchange.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getMinscore() {
        return minscore;
    }

    public String getValuta() {
        return valuta;
    }
}

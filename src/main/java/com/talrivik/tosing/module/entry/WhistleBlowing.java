/*
 * Turns a JSON text into a list of report reasons. arrayWhistleBlowingFromData reads the string
 * stored under key and lets Gson map it to WhistleBlowing objects. Only choose can be changed
 * after parsing.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A reason to report a work: type its code, typename its text; choose "1" when ticked (set on the phone).
 */
public class WhistleBlowing {
    private String type;
    private String typename;
    private String choose;

    /**
     * Returns null when str is not a JSON object or has no value under key, since only
     * JSONException is caught here. Gson parse errors are not caught and reach the caller.
     */
    public static List<WhistleBlowing> arrayWhistleBlowingFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // WhistleBlowing objects and not plain maps.
            Type listType = new TypeToken<ArrayList<WhistleBlowing>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public String getTypename() {
        return typename;
    }

    public String getChoose() {
        return choose;
    }

    public void setChoose(String choose) {
        this.choose = choose;
    }
}

/*
 * Turns the server's SMS-code response text into an SmsCode by reading the fields of its "data"
 * object. It returns null when the text cannot be parsed.
 */
package com.talrivik.tosing.module.ui.login.jsonparser;

import com.talrivik.tosing.module.entry.SmsCode;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJsonParser {
    public static SmsCode parser_SmsCode(String result) {
        SmsCode smscode = new SmsCode();
        try {
            JSONObject root = new JSONObject(result);
            // The "data" value is read as a string and parsed again as its own object, so the five
            // fields below come from that inner object and not from the root.
            JSONObject object = new JSONObject(root.getString("data"));
            smscode.setPhone(object.getString("phone"));
            smscode.setUid(object.getString("id"));
            smscode.setInvalidTime(object.getString("invalidTime"));
            smscode.setCrtTime(object.getString("crtTime"));
            smscode.setCode(object.getString("code"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Any malformed text or missing key leads here, so callers get null instead of a
            // half-filled SmsCode and must check for it.
            smscode = null;
        }
        return smscode;
    }




}

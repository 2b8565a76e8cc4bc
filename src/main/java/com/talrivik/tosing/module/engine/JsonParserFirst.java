package com.talrivik.tosing.module.engine;

import org.json.JSONObject;

/**
 * 解析接口返回的第一层 JSON: {"retCode":0,"retMsg":"...","data":...}; retCode 0 is success.
 */
public class JsonParserFirst {

    /** Returned by getRetCode when the reply is not the envelope. */
    private static final int PARSE_ERROR = -1;

    /**
     * retCode of the reply, or PARSE_ERROR when the text is not a JSON object holding one.
     */
    public static int getRetCode(String json) {
        try {
            return new JSONObject(json).getInt("retCode");
        } catch (Exception e) {
            return PARSE_ERROR;
        }
    }

    /**
     * retMsg of the reply ("" when it has none), or a plain error text when the text is not JSON.
     */
    public static String getRetMsg(String json) {
        try {
            return new JSONObject(json).optString("retMsg");
        } catch (Exception e) {
            return "服务器数据异常，请稍后再试";
        }
    }

    /**
     * The value under key in the reply's data object, else at the top level; "" when it is in
     * neither or the text is not JSON.
     */
    public static String getRetMsgByKey(String json, String key) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            if (data != null && data.has(key)) {
                return data.optString(key);
            }
            return root.optString(key);
        } catch (Exception e) {
            return "";
        }
    }

}

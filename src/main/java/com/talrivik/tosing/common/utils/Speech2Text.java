package com.talrivik.tosing.common.utils;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 讯飞语音听写：参数设置与结果拼接
 */
public class Speech2Text {

    /**
     * Sets up dictation: cloud engine, JSON results, and language, accent, the silence limits
     * before and after speech (ms) and punctuation from the "com.iflytek.setting" preferences
     * (Mandarin, 4 s, 1 s and with punctuation when not set). The keys are the SDK's
     * SpeechConstant names.
     */
    public static void setParam(SpeechRecognizer mIat, SharedPreferences mSharedPreferences) {
        // 清空参数
        mIat.setParameter("params", null);
        mIat.setParameter("engine_type", SpeechConstant.TYPE_CLOUD);
        mIat.setParameter("result_type", "json");

        String lag = mSharedPreferences.getString("iat_language_preference", "mandarin");
        if (lag.equals("en_us")) {
            mIat.setParameter("language", "en_us");
            mIat.setParameter("accent", null);
        } else {
            mIat.setParameter("language", "zh_cn");
            mIat.setParameter("accent", lag);
        }
        // 前端点：静音多久算作超时
        mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "4000"));
        // 后端点：说完后静音多久自动停止
        mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1000"));
        // 标点符号 "1" 有 "0" 无
        mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));
    }

    /**
     * Adds one partial result to the results so far (kept by its sequence number "sn", so a
     * repeated part replaces the earlier one) and shows all of them, in order, in the edit box
     * with the cursor at the end. A result is JSON like
     * {"sn":1,"ws":[{"cw":[{"w":"今天"}]},{"cw":[{"w":"天气"}]}]}: the first candidate word of
     * every "ws" entry is taken.
     */
    public static void printResult(RecognizerResult results, HashMap<String, String> mIatResults, EditText editText) {
        String sn = null;
        StringBuilder text = new StringBuilder();
        try {
            JSONObject json = new JSONObject(results.getResultString());
            sn = json.optString("sn");
            JSONArray words = json.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                text.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text.toString());

        StringBuilder resultBuffer = new StringBuilder();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        editText.setText(resultBuffer.toString());
        editText.setSelection(editText.length());
    }
}

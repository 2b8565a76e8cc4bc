package com.talrivik.tosing.module.ui.login.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.entry.Setting;
import com.talrivik.tosing.module.entry.User;

/**
 * 保存登录用户（自动登录用）和本地设置, each as Gson JSON.
 */
public class SharedPrefLogin {

    private static final String FILE_NAME = "tosing_login";
    private static final String KEY_USER = "user";
    private static final String KEY_SETTING = "setting";

    private static SharedPrefLogin instance;

    private final SharedPreferences sp;

    private SharedPrefLogin() {
        sp = BaseApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefLogin getInstance() {
        if (instance == null) {
            instance = new SharedPrefLogin();
        }
        return instance;
    }

    /** Saves the logged-in user; null (logout) removes the saved one. */
    public void saveUserToLocal(User user) {
        if (user == null) {
            sp.edit().remove(KEY_USER).apply();
        } else {
            sp.edit().putString(KEY_USER, new Gson().toJson(user)).apply();
        }
    }

    /** The saved user, or null when none is saved. */
    public User getUserFromLocal() {
        String json = sp.getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public void saveSettingToLocal(Setting setting) {
        sp.edit().putString(KEY_SETTING, new Gson().toJson(setting)).apply();
    }

    /** The saved settings, or null when they were never saved. */
    public Setting getSettingFromLocal() {
        String json = sp.getString(KEY_SETTING, null);
        return json == null ? null : new Gson().fromJson(json, Setting.class);
    }

}

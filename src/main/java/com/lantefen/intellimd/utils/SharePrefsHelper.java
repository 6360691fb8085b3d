package com.lantefen.intellimd.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantefen.intellimd.App;

/**
 * 应用的SharedPreferences读写工具
 */
public class SharePrefsHelper {
    private final SharedPreferences preferences;

    /**
     * @param prefsName SharedPreferences的名字
     */
    public SharePrefsHelper(String prefsName) {
        preferences = App.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}

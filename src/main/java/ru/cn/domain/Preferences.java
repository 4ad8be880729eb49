/*
 * Static helpers over the default SharedPreferences of the given context; overrideDefaults fills a
 * process-wide map that the getters fall back to when a key was never stored.
 */
package ru.cn.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings in the default shared preferences; a key never set reads its default.
 */
public class Preferences {
    /**
     * Shared by all callers; a value counts only in the getter of its own type, so
     * overrideDefaults("k", 5) makes getInt return 5 but getString return null.
     */
    private static final Map<String, Object> defaults = new HashMap<>();

    public static void overrideDefaults(String key, Object value) {
        defaults.put(key, value);
    }

    /**
     * Checks stored keys only; a default set with overrideDefaults does not count.
     */
    public static boolean hasKey(Context context, String key) {
        return preferences(context).contains(key);
    }

    public static String getString(Context context, String key) {
        Object value = defaults.get(key);
        return preferences(context).getString(key, value instanceof String ? (String) value : null);
    }

    public static int getInt(Context context, String key) {
        Object value = defaults.get(key);
        return preferences(context).getInt(key, value instanceof Integer ? (Integer) value : 0);
    }

    public static boolean getBoolean(Context context, String key) {
        Object value = defaults.get(key);
        return preferences(context).getBoolean(key, value instanceof Boolean ? (Boolean) value : false);
    }

    public static void setString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void setInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}

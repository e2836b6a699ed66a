/*
 * Reads, writes and removes values in the private "share_data" preferences file. The typed getter
 * or putter is chosen from the runtime type of the default or the value, and any type other than
 * Boolean, Integer, Long or Float is handled as its toString() text.
 */
package com.lormetra.dwdhm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormetra.dwdhm.MyApplication;

/**
 * SharedPreferences：按默认值的类型读取
 */
public class SharePreferenceUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences preferences() {
        return MyApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default fixes which getter runs, so it must match the type the key was written with, or
     * SharedPreferences throws ClassCastException; a null default reads a String.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = preferences();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types such as Double land here, so put(k, 1.5d) stores the text "1.5", which
            // must be read back with a String default.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}

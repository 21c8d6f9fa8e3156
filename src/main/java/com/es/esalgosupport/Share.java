package com.es.esalgosupport;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Key-value store over one SharedPreferences file. init must run before the other calls.
 * put stores String, Boolean, Integer, Long and Float values as their own type.
 */
public class Share {
    private static final String NAME = "es_share";
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * The stored value, or defaultValue when the key is absent.
     */
    public static Object get(String key, Object defaultValue) {
        Object value = sp.getAll().get(key);
        return value != null ? value : defaultValue;
    }

    public static Map<String, ?> getAll() {
        return sp.getAll();
    }
}

/*
 * Wraps one private SharedPreferences file per name and stores every value as its String.valueOf
 * text, so put(k, 5) reads back as "5" and null becomes "null".
 */
package com.belrovik.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named SharedPreferences; values are kept as text.
 */
public class SPHelper {
    private final SharedPreferences mPrefs;

    public SPHelper(Context context, String name) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        mPrefs.edit().putString(key, String.valueOf(value)).apply();
    }

    public Object get(String key, Object defaultValue) {
        // contains is checked first, so the default is returned only when the key is absent, and a
        // stored value always comes back as a String.
        return mPrefs.contains(key) ? mPrefs.getString(key, null) : defaultValue;
    }
}

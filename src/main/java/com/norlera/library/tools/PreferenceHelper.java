/*
 * Wraps the library's private SharedPreferences file for long values. apply stores each write in
 * memory at once and writes the file in the background, so a read right after a set already sees
 * the new value.
 */
package com.norlera.library.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the library keeps between runs, in its own preferences file.
 */
public class PreferenceHelper {
    private static final String PREFERENCES = "norlera_library";
    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public long getLongPreference(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setLongPreference(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}

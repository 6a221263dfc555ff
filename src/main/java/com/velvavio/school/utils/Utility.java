/*
 * Reads and writes string values in one private preferences file shared by every Context of the
 * app. apply() updates memory at once and writes to disk in the background, so a read right after
 * a set sees the new value.
 */
package com.velvavio.school.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Utility {
    private static final String PREFS = "school_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setSharedPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // Gives "" when the key is unset: callers compare with "".
    public static String getSharedPreferences(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void clearSharedPreferences(Context context) {
        prefs(context).edit().clear().apply();
    }
}

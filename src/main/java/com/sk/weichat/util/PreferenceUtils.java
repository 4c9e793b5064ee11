/*
 * Static wrappers over the app's default SharedPreferences, fetched each time through the
 * application context so any Context works. Getters return defaultValue for a missing key, and
 * reading a key that was stored under another type throws ClassCastException.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    private static SharedPreferences sp(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
    }

    public static String getString(Context ctx, String key, String defaultValue) {
        return sp(ctx).getString(key, defaultValue);
    }

    public static void putString(Context ctx, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get that follows sees the new value.
        sp(ctx).edit().putString(key, value).apply();
    }

    public static int getInt(Context ctx, String key, int defaultValue) {
        return sp(ctx).getInt(key, defaultValue);
    }

    public static void putInt(Context ctx, String key, int value) {
        sp(ctx).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        return sp(ctx).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        sp(ctx).edit().putBoolean(key, value).apply();
    }
}

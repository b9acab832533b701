/*
 * Keeps one SharedPreferences file in a static field, so init must run before any get or put,
 * which otherwise fail on the unset field. Each put applies its own edit with apply, so later
 * reads see the value at once while the disk write finishes in the background.
 */
package com.zenmeno.bracelet.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store (SharedPreferences), opened once by the Application.
 */
public class Remember {
    private static SharedPreferences sp;

    public static void init(Context context, String name) {
        // A second init switches every later call to the new file.
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    public static String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}

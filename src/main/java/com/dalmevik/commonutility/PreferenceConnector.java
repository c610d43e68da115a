/*
 * Static wrappers over one private SharedPreferences file named by PREF_NAME. Each of strings,
 * ints and longs has a write and read pair, and each read returns defValue when the key is absent.
 */
package com.dalmevik.commonutility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's values in one private preferences file.
 */
public class PreferenceConnector {

    public static final String PREF_NAME = "salon_prefs";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void writeString(Context context, String key, String value) {
        // commit() saves synchronously and blocks the calling thread until the value is on disk.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void writeInteger(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * Reading a key that was written with another type throws ClassCastException, so keep each key
     * to one type.
     */
    public static int readInteger(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void writeLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static long readLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }
}

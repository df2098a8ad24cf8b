/*
 * Reads and writes the private "sp_sdk" SharedPreferences file that CommonUtil and XDeviceManager
 * use.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public class XPreferenceUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sp_sdk", Context.MODE_PRIVATE);
    }

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Booleans are stored as booleans and everything else as its String.valueOf text, so an
        // int comes back only as a string. A null value removes the key.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public static String getPreference(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static boolean getPreference(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}

/*
 * Passes boolean preference reads and writes straight to XPreferenceUtil, so the plugin and the
 * SDK share one set of stored keys.
 */
package com.plugin.utils;

import android.content.Context;

import com.sp.sdk.utils.XPreferenceUtil;

/**
 * The plugin's preference calls, kept in the SDK's preferences.
 */
public class CommonUtils {
    public static boolean getPreference(Context context, String key, boolean defValue) {
        return XPreferenceUtil.getPreference(context, key, defValue);
    }

    public static void savePreference(Context context, String key, boolean value) {
        XPreferenceUtil.savePreference(context, key, value);
    }
}

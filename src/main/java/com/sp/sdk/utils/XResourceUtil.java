/*
 * Each getter asks Resources.getIdentifier for a name of one type inside the host app's own
 * package.
 */
package com.sp.sdk.utils;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the app that carries it.
 */
public class XResourceUtil {
    private static int get(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource matches, so a misspelled name gives 0 rather
        // than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return get(context, name, "color");
    }
}

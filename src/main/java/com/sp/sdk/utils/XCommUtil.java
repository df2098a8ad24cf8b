/*
 * Starts SPWebActivity with only the title and url as extras.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.sp.sdk.activity.SPWebActivity;

public class XCommUtil {
    /**
     * Opens url in the SDK's web page screen under title. The tag and the other options are the H5
     * page's; this screen shows the page without them.
     */
    public static void startWebViewActivity(Context context, String title, String url, String tag, boolean isFloat,
                                            Object extra, boolean isLandscape) {
        Intent intent = new Intent(context, SPWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Needed because context may be the Application rather than an Activity, and starting an
        // activity from a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

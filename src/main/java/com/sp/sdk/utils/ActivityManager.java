/*
 * Holds one Activity for the whole process and gives other classes its Application.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.app.Application;

/**
 * The game's Activity that MasterAPI was given.
 */
public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private Activity mTopActivity;

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void setTopActivity(Activity activity) {
        mTopActivity = activity;
    }

    public Activity getTopActivity() {
        return mTopActivity;
    }

    /**
     * Needs setTopActivity to have run first; until then mTopActivity is null and this throws
     * NullPointerException.
     */
    public Application getApplication() {
        return mTopActivity.getApplication();
    }
}

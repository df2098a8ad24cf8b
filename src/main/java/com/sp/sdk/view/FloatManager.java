/*
 * Keeps one red dot view attached to the top end corner of the activity's decor view and shows or
 * hides it from the "is_new_red_packe" preference.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sp.sdk.utils.XPreferenceUtil;

/**
 * The SDK's mark on the game's window: a small red point, shown while the "is_new_red_packe"
 * preference says new red packets wait (until the first claim).
 */
public class FloatManager {
    private static final FloatManager INSTANCE = new FloatManager();
    private Context mContext;
    private View mRedPoint;

    /**
     * The single instance keeps whichever context was passed last, and showRedPoint needs that
     * context to be an Activity.
     */
    public static FloatManager getInstance(Context context) {
        INSTANCE.mContext = context;
        return INSTANCE;
    }

    public void showRedPoint() {
        ViewGroup window = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        // A new dot is built when none exists or the old one sits in another window's decor view,
        // so a dot from another activity is never reused.
        if (mRedPoint == null || mRedPoint.getParent() != window) {
            mRedPoint = new View(mContext);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            mRedPoint.setBackground(dot);
            // 12 dp in pixels: at density 3 the dot is 36 by 36 px.
            int size = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            window.addView(mRedPoint, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }
        // An absent preference counts as true, so the dot shows until the value is saved as false.
        boolean isNew = XPreferenceUtil.getPreference(mContext, "is_new_red_packe", true);
        mRedPoint.setVisibility(isNew ? View.VISIBLE : View.GONE);
    }
}

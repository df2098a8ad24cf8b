/*
 * Adds nothing to BaseDialog but passes on the full-screen flag, which picks a width ratio of 1 or
 * 0.8.
 */
package com.sp.sdk.view.base;

import android.content.Context;

/**
 * A BaseDialog for the SDK's screens that carry their own head (title and close) in the layout.
 */
public abstract class BaseHeadDialog extends BaseDialog {
    public BaseHeadDialog(Context context, boolean fullScreen) {
        super(context, fullScreen);
    }
}

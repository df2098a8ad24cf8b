/*
 * Base for the SDK's dialogs: each subclass supplies the four setup steps that onCreate runs, and
 * the width ratio chosen in the constructor fixes the window width once the content is in place.
 */
package com.sp.sdk.view.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sp.sdk.utils.XResourceUtil;

/**
 * The SDK's dialogs: onCreate calls loadLayout, findViewById, setListener and processLogic in that
 * order. A width ratio sizes the window to that share of the screen; fullScreen fills it.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    private final float mWidthRatio;

    public BaseDialog(Context context, float widthRatio) {
        super(context);
        this.mWidthRatio = widthRatio;
    }

    public BaseDialog(Context context, boolean fullScreen) {
        this(context, fullScreen ? 1f : 0.8f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title removal must come before any content is set, as Android rejects window features
        // requested after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        loadLayout();
        findViewById();
        setListener();
        processLogic();
        // The height wraps the content; the width is a share of the screen, e.g. 1080 px × 0.8 =
        // 864 px.
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * mWidthRatio);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setContentView(String layoutName) {
        setContentView(XResourceUtil.getLayoutId(getContext(), layoutName));
    }

    protected abstract void loadLayout();

    protected abstract void findViewById();

    protected abstract void setListener();

    protected abstract void processLogic();
}

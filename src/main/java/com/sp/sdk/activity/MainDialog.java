/*
 * Builds a dialog without a title from a layout that is looked up by name at runtime, and offers
 * setters for its tip and three buttons. The caller sets the texts and listeners and then shows
 * it. A button does nothing until it has a listener, and no button closes the dialog unless its
 * listener does.
 */
package com.sp.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * A question to the player with confirm, cancel and other buttons.
 */
public class MainDialog extends Dialog {
    private final TextView mTip;
    private final TextView mConfirm;
    private final TextView mCancel;
    private final TextView mOther;

    public MainDialog(Context context) {
        super(context);
        // The feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(XResourceUtil.getLayoutId(context, "sp_main_dialog"));
        // Views are found by resource name through XResourceUtil, so the layout must contain all
        // four of these ids.
        mTip = findViewById(XResourceUtil.getId(context, "tv_tip"));
        mConfirm = findViewById(XResourceUtil.getId(context, "btn_confirm"));
        mCancel = findViewById(XResourceUtil.getId(context, "btn_cancel"));
        mOther = findViewById(XResourceUtil.getId(context, "btn_other"));
    }

    public void setTipText(String text) {
        mTip.setText(text);
    }

    public void setConfirmText(String text) {
        mConfirm.setText(text);
    }

    public void setCancelText(String text) {
        mCancel.setText(text);
    }

    public void setOtherText(String text) {
        mOther.setText(text);
    }

    public void setCancelIsGone(boolean gone) {
        // GONE frees the button's space so the others can take it; VISIBLE brings it back.
        mCancel.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        mConfirm.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }

    public void setOnOtherListener(View.OnClickListener listener) {
        mOther.setOnClickListener(listener);
    }
}

/*
 * Click listener that closes the given MainDialog when its view is tapped and takes no other
 * action.
 */
package com.sp.sdk.logic;

import android.view.View;

import com.sp.sdk.activity.MainDialog;

class DismissDialogListener implements View.OnClickListener{
    final UpdateDialogListener listener;
    final MainDialog dialog;
    DismissDialogListener(UpdateDialogListener listener,MainDialog dialog){
        this.listener = listener;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

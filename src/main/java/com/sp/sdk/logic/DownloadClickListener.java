/*
 * Download-button handler for the update dialog: it asks MainModel to fetch the APK from its
 * stored download URL, then dismisses the dialog.
 */
package com.sp.sdk.logic;

import android.view.View;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.utils.ToastUtils;

class DownloadClickListener implements View.OnClickListener {
    final UpdateDialogListener listener;
    final MainDialog dialog;

    DownloadClickListener(UpdateDialogListener listener, MainDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The background-download toast is shown only when update_switch is 0.
        if (listener.update_switch == 0)
            ToastUtils.clientToastShort(listener.activity,"将在后台下载,请稍后...");
        listener.mainModel.downApk(listener.activity, listener.mainModel.downloadUrl);
          dialog.dismiss();
    }
}

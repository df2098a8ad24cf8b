/*
 * Parses the server's update check and, when a newer version exists, builds and shows MainDialog.
 * Its confirm, cancel and close actions go to listeners that share this object and mainModel. The
 * result reaches the callback only on dismissal, through UpdateDialogCallbackRunnable posted to
 * the UI thread, rather than from here.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.callback.UpdateCallback;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.master.StatusCode;

/**
 * The answer to the update check: a newer version opens the update dialog, whose closing hands the
 * result to the callback; without one the callback has it at once.
 */
class UpdateDialogListener extends OKHttpCallback<JsonObject> {
    final Activity activity;
    final MainModel mainModel;
    final UpdateCallback callback;
    int update_switch;

    UpdateDialogListener(Activity activity, MainModel mainModel, UpdateCallback callback) {
        this.activity = activity;
        this.mainModel = mainModel;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result, JsonObject info) {
        // A non-zero status counts as no update, so the game carries on with SUCCESS; only a
        // failed request yields FAIL. The JSON must hold status and has_update, and with an update
        // also update_switch, download_url and content.
        if (info.get("status").getAsInt() != 0 || !info.get("has_update").getAsBoolean()) {
            callback.onResult(StatusCode.SUCCESS);
            return;
        }
        update_switch = info.get("update_switch").getAsInt();
        mainModel.downloadUrl = info.get("download_url").getAsString();
        // Clears mDownloading before the new dialog replaces mainModel.mUpdateDialog.
        mainModel.mDownloading = false;
        MainDialog dialog = new MainDialog(activity);
        mainModel.mUpdateDialog = dialog;
        dialog.setTipText(info.get("content").getAsString());
        dialog.setConfirmText("立即更新");
        dialog.setCancelText("以后再说");
        dialog.setOtherText("关闭");
        dialog.setOnConfirmListener(new DownloadClickListener(this, dialog));
        dialog.setOnCancelListener(new DismissDialogListener(this, dialog));
        // The close button's listener holds the callback, and the dismiss handler hands that same
        // listener on, so every way of closing reports through it.
        final UpdateDialogDismissListener dismissListener = new UpdateDialogDismissListener(mainModel);
        dismissListener.callback = callback;
        dialog.setOnOtherListener(dismissListener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                activity.runOnUiThread(new UpdateDialogCallbackRunnable(dismissListener));
            }
        });
        dialog.show();
    }

    @Override
    public void onFailure(Exception e) {
        callback.onResult(StatusCode.FAIL);
    }
}

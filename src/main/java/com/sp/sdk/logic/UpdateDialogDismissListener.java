/*
 * Closes the update dialog held by MainModel when clicked and supplies its outcome to
 * UpdateDialogCallbackRunnable.
 */
package com.sp.sdk.logic;

import android.view.View;

import com.sp.sdk.core.callback.UpdateCallback;
import com.sp.sdk.master.StatusCode;

class UpdateDialogDismissListener implements View.OnClickListener{
    final MainModel mainModel;
    UpdateCallback callback;

    UpdateDialogDismissListener(MainModel mainModel){
        this.mainModel = mainModel;
    }
    @Override
    public void onClick(View v) {
        mainModel.mUpdateDialog.dismiss();
    }

    /**
     * SUCCESS while MainModel's mDownloading flag is set, otherwise CANCEL.
     */
    int getResult() {
        return mainModel.mDownloading ? StatusCode.SUCCESS : StatusCode.CANCEL;
    }
}

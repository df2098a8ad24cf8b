package com.sp.sdk.logic;

import android.view.View;

class UpdateDialogDismissListener implements View.OnClickListener{
    final MainModel mainModel;

    /**
     * Dismisses mainModel's update dialog; mUpdateDialog must already be set when the click
     * arrives.
     */
    UpdateDialogDismissListener(MainModel mainModel){
        this.mainModel = mainModel;
    }
    @Override
    public void onClick(View v) {
        mainModel.mUpdateDialog.dismiss();
    }
}

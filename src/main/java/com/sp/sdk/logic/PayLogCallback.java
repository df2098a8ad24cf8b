/*
 * Callback for the payment log request whose only effect is debug logging: the raw reply body on
 * success and the exception message on failure.
 */
package com.sp.sdk.logic;

import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.utils.LogUtil;

class PayLogCallback extends OKHttpCallback<String> {
    final MainModel mainModel;
    PayLogCallback(MainModel mainModel){
        this.mainModel = mainModel;
    }

    @Override
    public void onSuccess(String back, String obj) {
        LogUtil.d(Constant.TAG, "callBackPayLog: "+ back);
    }

    @Override
    public void onFailure(Exception e) {
        LogUtil.d(Constant.TAG, ": "+e.getMessage());
    }
}

/*
 * Logs whether a behavior report request succeeded or failed; the reply body, parsed object,
 * exception and stored MainModel are not read.
 */
package com.sp.sdk.logic;

import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.utils.LogUtil;

class BehaviorReportCallback extends OKHttpCallback {
    final  MainModel mainModel;
    BehaviorReportCallback(MainModel mainModel){
        this.mainModel = mainModel;
    }

    @Override
    public void onSuccess(String back, Object obj) {
        LogUtil.d(Constant.TAG, "上报行为成功");
    }

    @Override
    public void onFailure(Exception e) {
        LogUtil.d(Constant.TAG, "上报行为失败");
    }
}

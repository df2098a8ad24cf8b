/*
 * Handles the server reply to an unfinished-order query: it logs the raw body and, for status 0
 * with orders, hands the list with the shared session id to MainModel. For any other status it
 * shows the server message.
 */
package com.sp.sdk.logic;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.PushOrderBean;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;

class AbnormalOrderCallback extends  OKHttpCallback<PushOrderBean> {
    final MainModel mainModel;
    AbnormalOrderCallback(MainModel mainModel){
        this.mainModel = mainModel;
    }

    @Override
    public void onSuccess(String back, PushOrderBean obj) {
        LogUtil.d(Constant.TAG, ": "+ back);
        // A websocket connection opens only for status 0 with a non-empty list; another status
        // shows its message.
        if (obj.getStatus() == 0) {
            if (obj.getData() != null && obj.getData().size() > 0) {
                LogUtil.d(Constant.TAG,"有异常订单，size=" + obj.getData().size());
                mainModel.webSocketConnect(Constant.sessionId, obj.getData());
            }
        } else {
            ToastUtils.clientToastShort(MasterAPI.getInstance().getActivity(),obj.getMsg());
        }
    }

    @Override
    public void onFailure(Exception e) {
        // A failed request shows the user nothing; only the exception message is logged.
        LogUtil.d(Constant.TAG, ": "+e.getMessage());
    }
}

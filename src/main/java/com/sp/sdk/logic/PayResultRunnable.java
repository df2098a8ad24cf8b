/*
 * Turns the server's JSON reply to a payment request into a PayOrder. Status 0 fills it from the
 * reply and the listener's product data and marks it PAYING; another status or unparsable JSON
 * marks it FAIL with a toast. Either way the callback, when set, receives the order and MasterAPI
 * stores it.
 */
package com.sp.sdk.logic;

import android.text.TextUtils;
import android.util.Log;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.master.StatusCode;
import com.sp.sdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PayResultRunnable implements Runnable{
    final PayRequestListener listener;
    final String resultStr;
    PayResultRunnable(PayRequestListener listener,String resultStr ){
        this.listener = listener;
        this.resultStr = resultStr;
    }

    @Override
    public void run() {

        PayOrder payOrder = new PayOrder();
        try {
            JSONObject js = new JSONObject(resultStr);
            int status = js.optInt("status");
            String msg = js.optString("msg");
            if (status == 0) {
                // getString throws JSONException when order_id is absent, so such a reply takes
                // the parse-error branch.
                String orderId = js.getString("order_id");
                // An absent amount yields NaN, which String.valueOf stores as the text "NaN".
                double amount = js.optDouble("amount");

                payOrder.setMoney(String.valueOf(amount));
                payOrder.setOrderid(orderId);
                payOrder.setExtendInfo(orderId);
                payOrder.setProductid(listener.productId);
                payOrder.setProductname(listener.productName);
                payOrder.setProductdesc("用于购买" + listener.productName);
                payOrder.setStatus(StatusCode.PAYING);
                payOrder.setMsg("获取支付信息成功,启动渠道支付");
                payOrder.setResult(resultStr);
                if (listener.payCallback != null)
                    listener.payCallback.onResult(payOrder);
            } else {
                payOrder.setStatus(StatusCode.FAIL);
                // The message is set before the fallback below, so an empty server message stays
                // empty in the order while the log and toast use the default text.
                payOrder.setMsg(msg);
                msg = TextUtils.isEmpty(msg) ? "数据解析错误,服务器返回的信息有误" : msg;
                Log.e(Constant.TAG + "_ERROR", msg);
                ToastUtils.toastShort(listener.activity, "支付请求失败:" + msg);

                if (listener.payCallback != null)
                    listener.payCallback.onResult(payOrder);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(Constant.TAG+"_ERROR", "错误提示,支付信息数据解析异常");
            payOrder.setStatus(StatusCode.FAIL);
            payOrder.setMsg("支付信息数据解析异常");
            if (listener.payCallback != null)
                listener.payCallback.onResult(payOrder);
            ToastUtils.clientToastLong(listener.activity,"错误提示,支付信息数据解析异常");
        }
        // Runs after every branch, including the parse error, so MasterAPI holds the latest
        // result.
        MasterAPI.getInstance().setPayOrder(payOrder);
    }
}

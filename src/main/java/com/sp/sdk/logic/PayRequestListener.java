/*
 * Receives the raw answer to an order request and forwards it, on the activity's UI thread, to
 * PayResultRunnable along with this listener. The listener's fields carry the activity, product
 * and callback that the runnable needs. Only the raw text is passed on; the parsed data argument
 * is not used.
 */
package com.sp.sdk.logic;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.http.OKHttpCallback;

/**
 * The answer to an order request, handed to PayResultRunnable on the main thread; a failed request
 * arrives there as a failure status with its message.
 */
class PayRequestListener extends OKHttpCallback<String> {
    final Activity activity;
    final String productId;
    final String productName;
    final PayCallback payCallback;

    PayRequestListener(Activity activity, String productId, String productName, PayCallback payCallback) {
        this.activity = activity;
        this.productId = productId;
        this.productName = productName;
        this.payCallback = payCallback;
    }

    @Override
    public void onSuccess(String result, String data) {
        activity.runOnUiThread(new PayResultRunnable(this, result));
    }

    @Override
    public void onFailure(Exception e) {
        // Builds a JSON object with status -1 and the exception's message, the same shape as a
        // server answer, so PayResultRunnable reads a network failure the way it reads a reply.
        JsonObject failure = new JsonObject();
        failure.addProperty("status", -1);
        failure.addProperty("msg", e.getMessage());
        activity.runOnUiThread(new PayResultRunnable(this, failure.toString()));
    }
}

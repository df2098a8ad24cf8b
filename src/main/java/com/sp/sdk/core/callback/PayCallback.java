/*
 * Receives the PayOrder that an order request produced.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.PayOrder;

public interface PayCallback {
    void onResult(PayOrder order);
}

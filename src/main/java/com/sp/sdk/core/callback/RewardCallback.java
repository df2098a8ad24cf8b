/*
 * Receives the parsed red-packet activity when the request succeeds.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.RepackBean;

public interface RewardCallback {
    void onResult(RepackBean response);
}

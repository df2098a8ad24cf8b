/*
 * Receives the parsed list of claimed packets, and only on success.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.RepackDetailedBean;

public interface DetailCallback {
    void onResult(RepackDetailedBean response);
}

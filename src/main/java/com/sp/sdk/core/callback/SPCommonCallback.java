/*
 * Gives a success or an error message, each through its own method.
 */
package com.sp.sdk.core.callback;

public interface SPCommonCallback {
    void onSuccess(String msg);

    void onError(String msg);
}

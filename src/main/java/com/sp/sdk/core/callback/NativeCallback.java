/*
 * Gives either a result text to onResult or a message to onError.
 */
package com.sp.sdk.core.callback;

public interface NativeCallback {
    void onResult(String result);

    void onError(String msg);
}

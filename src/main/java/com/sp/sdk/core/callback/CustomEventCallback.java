/*
 * Reports the outcome of a custom event as a code and a message.
 */
package com.sp.sdk.core.callback;

public interface CustomEventCallback {
    void onResult(int code, String msg);
}

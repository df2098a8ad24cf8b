/*
 * Single-method answer in which the code separates success from failure.
 */
package com.sp.sdk.core.callback;

public interface SPCallback<T> {
    void onSuccess(int code, T result);
}

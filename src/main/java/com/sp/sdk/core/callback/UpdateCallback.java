/*
 * Receives the outcome of the update check as a single int.
 */
package com.sp.sdk.core.callback;

/** The update check's end: a StatusCode (SUCCESS: nothing to update or updating, CANCEL: update refused, FAIL). */
public interface UpdateCallback {
    void onResult(int result);
}

/*
 * Receives the decrypted answer text of a reward claim, unparsed.
 */
package com.sp.sdk.core.callback;

public interface ReceiveCallback {
    void onResult(String result);
}

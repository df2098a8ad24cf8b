/*
 * Receives the adult-check answer, which is given only when the server's status is 0.
 */
package com.sp.sdk.core.callback;

public interface CertificationInfoCallback {
    void onResult(int isAdult, int adultType, String msg);
}

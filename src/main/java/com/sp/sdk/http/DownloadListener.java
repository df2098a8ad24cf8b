/*
 * Reports a download's size, its finished file name or a failure message.
 */
package com.sp.sdk.http;

public interface DownloadListener {
    void start(long total);

    void complete(String appName);

    void loadfail(String msg);
}

package com.sp.sdk.http;

import okhttp3.FormBody;

/**
 * The form fields of a POST.
 */
public class OkHttpParams {
    /**
     * Keeps fields in the order they are added; build is package-private, so only OkHttp turns
     * them into a body.
     */
    private final FormBody.Builder mBuilder = new FormBody.Builder();

    public void put(String key, String value) {
        mBuilder.add(key, value);
    }

    FormBody build() {
        return mBuilder.build();
    }
}

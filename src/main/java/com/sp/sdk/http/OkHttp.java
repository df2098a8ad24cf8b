/*
 * Sends form POSTs through a single shared OkHttpClient and hands every answer back on the main
 * thread. post enqueues the call. OkHttp's callback thread then reads the body, decrypts it if
 * asked, and parses it into the type the callback declares. deliver posts exactly one of onSuccess
 * or onFailure to the main looper, closing the optional loading dialog first. An instance carries
 * only the Context used for that dialog.
 */
package com.sp.sdk.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.AESEncryptor;

import org.json.JSONArray;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts forms with one shared client. A failed call, an HTTP error status, or (with decrypt) an answer
 * that is not [iv, cipher] or does not parse into the callback's type reaches onFailure.
 */
public class OkHttp {
    /**
     * A single client for every call, so connections and threads are shared; MainModel also uses
     * it for downloads and the WebSocket.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context mContext;

    private OkHttp(Context context) {
        this.mContext = context;
    }

    public static OkHttp getInstance(Context context) {
        // Returns a new wrapper on each call, holding only the given Context.
        return new OkHttp(context);
    }

    public static OkHttpClient client() {
        return CLIENT;
    }

    public void post(String url, OkHttpParams params, OKHttpCallback callback) {
        post(url, params, false, callback);
    }

    public void post(String url, OkHttpParams params, final boolean decrypt, final OKHttpCallback callback) {
        // The dialog is made only when there is a text, the context is an Activity and the call
        // runs on the main thread, because ProgressDialog needs a window and the UI thread.
        // Otherwise the call runs without a dialog.
        final ProgressDialog loading = callback.loadText != null && mContext instanceof Activity
                && Looper.myLooper() == Looper.getMainLooper()
                ? ProgressDialog.show(mContext, null, callback.loadText) : null;
        Request request = new Request.Builder().url(url).post(params.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(loading, callback, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check. An error status becomes an
                    // IOException such as "HTTP 500", so it reaches onFailure like any parse
                    // error.
                    String text = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    if (decrypt) {
                        JSONArray answer = new JSONArray(text);
                        // The answer is a two-element array, [iv, cipher]: element 1 goes in as
                        // the cipher and element 0 as the iv, the same order ParamsGenerate sends.
                        text = AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), answer.getString(1), answer.getString(0));
                    }
                    Type type = callback.dataType();
                    // String and Object callbacks get the text itself; any other type goes through
                    // Gson.
                    Object data = type == String.class || type == Object.class ? text : new Gson().fromJson(text, type);
                    deliver(loading, callback, text, data, null);
                } catch (Exception e) {
                    deliver(loading, callback, null, null, e);
                } finally {
                    // Closing in finally releases the connection on every path, including errors.
                    response.close();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void deliver(final ProgressDialog loading, final OKHttpCallback callback, final String text,
                                final Object data, final Exception error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed before the callback runs, so the callback may show its
                // own UI; isShowing skips a dialog that is already closed.
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onSuccess(text, data);
                }
            }
        });
    }
}

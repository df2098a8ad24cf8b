/*
 * Runs the server calls of the red-packet, order, report and update features. Every request goes
 * through post, which puts a ParamsGenerate into a single encrypted form field, sends it to
 * Constant.BASE_URL and decrypts the answer. Results arrive on the main thread, and the reward
 * calls show failures as a toast without calling the caller's callback. Pay, log, voucher, report,
 * update and download listeners each get this instance, and downApk sets mDownloading on it.
 * downApk resumes a partial file with a Range header, then install streams the file into a
 * PackageInstaller session and waits for the result broadcast.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.DetailCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.ReceiveCallback;
import com.sp.sdk.core.callback.RewardCallback;
import com.sp.sdk.core.callback.UpdateCallback;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.RepackBean;
import com.sp.sdk.entity.RepackDetailedBean;
import com.sp.sdk.http.DownloadListener;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The SDK's server calls outside the account: red packets, orders, behaviour reports and updates.
 */
public class MainModel {
    /** The newer version's apk, and the dialog that offers it, once the update check found one. */
    String downloadUrl;
    MainDialog mUpdateDialog;
    /** Whether the player chose to download the update that the open update dialog offers. */
    boolean mDownloading;

    /** Posts params to path through the wire format; the answer comes decrypted. */
    public static void post(Context context, String path, ParamsGenerate params, OKHttpCallback callback) {
        // Only one form field is sent. The path travels inside the encrypted text, because
        // getPrefixURL returns BASE_URL unchanged, so every call posts to the same URL with
        // version 1. For /pay/voucher, data is [iv, cipher], and the plain text holds device_imei,
        // path "/pay/voucher", version 1 and session_id. BASE_URL must be set before the first
        // call.
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params.getHttpParams(path, 1));
        OkHttp.getInstance(context).post(params.getPrefixURL(Constant.BASE_URL), httpParams, true, callback);
    }

    private static ParamsGenerate gameParams(Context context, JSONObject gameData) {
        // The game's role data is nested as a JSON object under game_data, beside the device id.
        ParamsGenerate params = new ParamsGenerate(context);
        params.put("game_data", gameData);
        return params;
    }

    public void rewardConfig(final Activity activity, JSONObject gameData, final RewardCallback callback) {
        // The answer is parsed into RepackBean before the callback gets it; a failure only shows
        // the exception's message as a toast.
        post(activity, "/reward/config", gameParams(activity, gameData), new OKHttpCallback<RepackBean>() {
            @Override
            public void onSuccess(String result, RepackBean data) {
                callback.onResult(data);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.toastShort(activity, e.getMessage());
            }
        });
    }

    public void rewardDetail(final Activity activity, JSONObject gameData, final DetailCallback callback) {
        post(activity, "/reward/detail", gameParams(activity, gameData), new OKHttpCallback<RepackDetailedBean>() {
            @Override
            public void onSuccess(String result, RepackDetailedBean data) {
                callback.onResult(data);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.toastShort(activity, e.getMessage());
            }
        });
    }

    /** type 1 claims a level reward (day, level), type 2 a recharge reward (money). */
    public void rewardReceive(final Activity activity, JSONObject gameData, int type, String day, String level,
                              String money, String amount, final ReceiveCallback callback) {
        // All five fields are sent whatever the type. A key whose value is null is dropped, so a
        // type 2 claim with null day and level sends only type, money and amount.
        ParamsGenerate params = gameParams(activity, gameData);
        params.put("type", type);
        params.put("day", day);
        params.put("level", level);
        params.put("money", money);
        params.put("amount", amount);
        // A raw callback, so the decrypted text arrives unparsed and goes to the caller as it is.
        post(activity, "/reward/receive", params, new OKHttpCallback() {
            @Override
            public void onSuccess(String result, Object data) {
                callback.onResult(result);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.toastShort(activity, e.getMessage());
            }
        });
    }

    /** Orders productId for money; payCallback gets the PayOrder (PAYING, or FAIL) that MasterAPI keeps. */
    public void pay(Activity activity, String productId, String productName, String money, PayCallback payCallback) {
        // Uses the role data last given to MasterAPI.setGameData; before any such call that is an
        // empty object.
        ParamsGenerate params = gameParams(activity, MasterAPI.getInstance().getGameData());
        params.put("product_id", productId);
        params.put("product_name", productName);
        params.put("money", money);
        // The listener gets the activity, the product's id and name, and the game's callback.
        post(activity, "/pay/order", params, new PayRequestListener(activity, productId, productName, payCallback));
    }

    /** Reports what became of an order (a StatusCode). */
    public void payLog(Context context, String orderId, int status) {
        ParamsGenerate params = new ParamsGenerate(context);
        params.put("order_id", orderId);
        params.put("status", status);
        post(context, "/pay/log", params, new PayLogCallback(this));
    }

    /** Asks for the player's unfinished orders and hands them to the server's socket. */
    public void checkAbnormalOrders(Context context) {
        post(context, "/pay/abnormal_orders", new ParamsGenerate(context), new AbnormalOrderCallback(this));
    }

    public void checkVoucher(Context context) {
        post(context, "/pay/voucher", new ParamsGenerate(context), new VoucherCallback(this));
    }

    public void behaviorReport(Context context, String event, JSONObject extra) {
        ParamsGenerate params = new ParamsGenerate(context);
        params.put("event", event);
        // The extra is nested as an object, for example {"username": "u1", "result": "..."} from
        // eventUpRegister.
        params.put("extra", extra);
        post(context, "/behavior/report", params, new BehaviorReportCallback(this));
    }

    /** Sends the session id and the orders over a WebSocket to Constant.WEBSOCKET_URL; the answer is logged. */
    public void webSocketConnect(String sessionId, List<String> orders) {
        // Builds {"session_id": "...", "orders": [...]}; the message waits for the socket to open.
        final JsonObject message = new JsonObject();
        message.addProperty("session_id", sessionId);
        message.add("orders", new Gson().toJsonTree(orders));
        OkHttp.client().newWebSocket(new Request.Builder().url(Constant.WEBSOCKET_URL).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // Sent only after the handshake succeeds, so a failed connection never sends it.
                webSocket.send(message.toString());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                LogUtil.d(Constant.TAG, "abnormal orders: " + text);
                // Closes with the normal-closure code after the first reply, so each connection
                // reads a single answer.
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // Failures are only logged, and the caller hears nothing.
                LogUtil.e(Constant.TAG, "abnormal orders: " + t);
            }
        });
    }

    /** Asks whether a newer version than this app's is out; the callback gets an UpdateCallback result. */
    public void checkUpdate(Activity activity, UpdateCallback callback) {
        ParamsGenerate params = new ParamsGenerate(activity);
        try {
            // versionCode is the int form of this app's version; if the package cannot be found, 0
            // is sent instead.
            params.put("version_code", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            params.put("version_code", 0);
        }
        post(activity, "/update/check", params, new UpdateDialogListener(activity, this, callback));
    }

    /**
     * Downloads url into the app's files, going on from what an earlier try left, then installs it;
     * the listener's reports reach the player on the main thread.
     */
    public void downApk(final Activity activity, String url) {
        // Marked as soon as a download starts; nothing here clears it.
        mDownloading = true;
        // The text after the last slash names the file, so ".../files/app-2.apk" gives
        // "app-2.apk"; a URL without a slash is used whole, and a query string stays in the name.
        final String appName = url.substring(url.lastIndexOf('/') + 1);
        // Kept in the app's private files directory under that name, so a leftover from an earlier
        // try is found again.
        final File file = new File(activity.getFilesDir(), appName);
        final ProgressDialog progress = ProgressDialog.show(activity, null, "正在下载更新...");
        // Each method moves its work to the UI thread through runOnUiThread, because the
        // ProgressDialog and the toast must be changed there.
        DownloadListener listener = new DownloadListener() {
            @Override
            public void start(final long total) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division: 3,145,728 bytes show as 3072KB.
                        progress.setMessage("正在下载更新(" + total / 1024 + "KB)...");
                    }
                });
            }

            @Override
            public void complete(String name) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        // Installs only after the dialog is closed, on the UI thread.
                        install(activity, file);
                    }
                });
            }

            @Override
            public void loadfail(final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        ToastUtils.clientToastShort(activity, "下载失败:" + msg);
                    }
                });
            }
        };
        // Range asks for the rest of the file. With 524,288 bytes already on disk the header is
        // "bytes=524288-"; with no file, length() is 0 and the whole file is requested. The same
        // length goes to DownloadCallback as the starting offset.
        Request request = new Request.Builder().url(url).header("Range", "bytes=" + file.length() + "-").build();
        OkHttp.client().newCall(request).enqueue(new DownloadCallback(this, listener, appName, file.length(), file));
    }

    /**
     * Hands apk to the system's installer. Its status comes back to the activity: the system's
     * confirmation, when the installer waits for the player, starts from there; a failure is shown.
     */
    private static void install(final Activity activity, File apk) {
        try {
            PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
            // MODE_FULL_INSTALL: the session holds a complete apk rather than a split.
            int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            PackageInstaller.Session session = installer.openSession(id);
            // Writes the whole file under its own name from offset 0 with its known length. fsync
            // runs before try-with-resources closes both streams, so the bytes are stored before
            // commit.
            try (OutputStream out = session.openWrite(apk.getName(), 0, apk.length()); InputStream in = new FileInputStream(apk)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                session.fsync(out);
            }
            // The session id in the action keeps the results of separate installs apart; the same
            // id is the PendingIntent's request code, so each install gets its own PendingIntent.
            String action = "com.sp.sdk.INSTALL_DONE." + id;
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing status counts as success, which shows nothing.
                    int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
                    if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                        // PENDING_USER_ACTION carries the system's confirmation screen as
                        // EXTRA_INTENT, and starting it lets the player approve.
                        activity.startActivity((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
                    } else if (status != PackageInstaller.STATUS_SUCCESS) {
                        ToastUtils.clientToastShort(activity, "安装失败:" + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                    }
                }
            };
            // From API 33 registration takes an export flag, and not exported limits the receiver
            // to this app's own broadcasts.
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(receiver, new IntentFilter(action));
            }
            // setPackage makes the broadcast explicit to this app, which an unexported receiver
            // needs.
            Intent done = new Intent(action).setPackage(activity.getPackageName());
            // The receiver is registered before commit so no result is lost, and FLAG_MUTABLE lets
            // the installer add its status extras to the intent.
            session.commit(PendingIntent.getBroadcast(activity, id, done, PendingIntent.FLAG_MUTABLE).getIntentSender());
        } catch (Exception e) {
            // A failure while creating, writing or committing the session is logged and shown to
            // the player.
            LogUtil.e(Constant.TAG, "install: " + e);
            ToastUtils.clientToastShort(activity, "安装失败:" + e.getMessage());
        }
    }
}

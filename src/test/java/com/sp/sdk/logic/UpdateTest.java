/*
 * Tests the app-update flow against the test server. `MainModel.checkUpdate` asks whether a newer
 * version exists, may show a `MainDialog`, and passes a `StatusCode` to the callback, which
 * collects into `results`. The tests click the dialog's buttons and wait on Robolectric shadows
 * for toasts, dialogs and package-installer sessions. Then they send the installer's status
 * results by hand. The last test feeds `DownloadCallback` built responses directly to see what it
 * does with each answer code.
 */
package com.sp.sdk.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.widget.TextView;

import com.sp.sdk.R;
import com.sp.sdk.SdkTest;
import com.sp.sdk.Wait;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.http.DownloadListener;
import com.sp.sdk.master.StatusCode;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateTest extends SdkTest {
    /**
     * Every `StatusCode` given to `checkUpdate`'s callback, in order. JUnit makes a new instance
     * for each test, so this starts empty each time.
     */
    private final List<Integer> results = new ArrayList<>();

    @Test
    public void aNewerVersionIsOfferedAndItsDownloadResumesThenInstallsAfterTheConfirmation() throws Exception {
        // A 1000-byte prefix of the apk, saved under the name of the file the update URL names. A
        // resumed download should ask for `bytes=1000-`, which the server answers as a 206 with
        // only the remaining bytes.
        File partial = new File(activity.getFilesDir(), "game-v2.apk");
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(Arrays.copyOf(server.apk, 1000));
        }
        new MainModel().checkUpdate(activity, results::add);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof MainDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 v2，是否更新？", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        Wait.idle();
        assertEquals("将在后台下载,请稍后...", ShadowToast.getTextOfLatestToast());
        // Waits until some `PackageInstaller` session exists, taken here as the point where the
        // download has finished.
        Wait.until(() -> !activity.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
        // The file must end up exactly the apk: the 1000 kept bytes plus the rest. Writing the
        // whole apk after them would make it longer and fail this check.
        assertArrayEquals(server.apk, Files.readAllBytes(partial.toPath()));
        // Success is reported once the download is done, before the installer gives any status.
        assertEquals(Arrays.asList(StatusCode.SUCCESS), results);
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        // Robolectric's shadow session keeps the `IntentSender` handed to `commit` in its private
        // `statusReceiver` field. Reading it lets the test send installer results itself.
        IntentSender status = ReflectionHelpers.getField(Shadow.extract(installer.openSession(installer.getAllSessions().get(0).getSessionId())), "statusReceiver");
        Intent confirm = new Intent(Intent.ACTION_VIEW);
        // A pending-user-action result carries the confirm screen as `EXTRA_INTENT`. The test
        // expects it to be started, and checks this by its `ACTION_VIEW` action.
        status.sendIntent(activity, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm), null, null);
        Wait.idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // A failure result should become a toast of a fixed prefix followed by
        // `EXTRA_STATUS_MESSAGE`.
        status.sendIntent(activity, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_CONFLICT).putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "签名不一致"), null, null);
        Wait.idle();
        assertEquals("安装失败:签名不一致", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachUpdateDialogTellsItsOwnChoice() throws Exception {
        MainModel model = new MainModel();
        // Two rounds on one `MainModel`: confirm, then cancel. Each round waits for a dialog that
        // is showing, so the click reaches the new dialog and not the one the last round closed.
        for (int button : new int[]{R.id.btn_confirm, R.id.btn_cancel}) {
            model.checkUpdate(activity, results::add);
            Wait.until(() -> ShadowDialog.getLatestDialog() instanceof MainDialog && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
        }
        // Results arrive in click order: `SUCCESS` for confirm, `CANCEL` for cancel.
        Wait.until(() -> results.size() == 2);
        assertEquals(Arrays.asList(StatusCode.SUCCESS, StatusCode.CANCEL), results);
    }

    @Test
    public void noNewerVersionAnswersAtOnce() throws Exception {
        // With 0, the server's `has_update` check (`version_code < latestVersion`) is false for
        // any version code of 0 or more.
        server.latestVersion = 0;
        new MainModel().checkUpdate(activity, results::add);
        Wait.until(() -> !results.isEmpty());
        assertEquals(Arrays.asList(StatusCode.SUCCESS), results);
        // No shown dialog may even contain the tip view, so no update dialog was built at all.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.tv_tip) != null));
    }

    @Test
    public void onlyAPartialAnswerIsWrittenAndAnEmptyRestCompletes() throws Exception {
        List<String> events = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void start(long total) {
                events.add("start");
            }

            @Override
            public void complete(String appName) {
                events.add("complete " + appName);
            }

            @Override
            public void loadfail(String msg) {
                events.add("fail");
            }
        };
        File file = new File(activity.getFilesDir(), "a.apk");
        // Offset 0, so a plain 200 answer is expected to fail, and a 206 with an empty body to
        // complete with the name given.
        DownloadCallback callback = new DownloadCallback(new MainModel(), listener, "a.apk", 0, file);
        // The `Call` is `null`: these paths must not use it.
        callback.onResponse(null, response(200, "whole"));
        callback.onResponse(null, response(206, ""));
        assertEquals(Arrays.asList("fail", "complete a.apk"), events);
        // Neither answer left a file: the 200 body was not written, and the empty 206 had no bytes
        // to write.
        assertTrue(!file.exists());
    }

    /**
     * A minimal `Response`; the builder requires a request, so one with a fixed URL is set, and
     * the body has a `null` media type.
     */
    private static Response response(int code, String body) {
        return new Response.Builder().request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("").body(ResponseBody.create(body, null)).build();
    }
}

/*
 * Tests the `SPRegister` dialog against the test server. Each test fills the name and password
 * fields, clicks the privacy checkbox and the buttons, then checks the account saved through
 * `CommonUtil`, the latest toast, and whether `MasterAPI`'s login dialog is showing. The callback
 * given to `SPRegister` keeps only its code, which tests poll with `Wait`. `assertNoRequest` reads
 * OkHttp's shared dispatcher to prove that a check stopped the flow before any network call.
 */
package com.sp.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sp.sdk.R;
import com.sp.sdk.SdkTest;
import com.sp.sdk.Wait;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SPRegisterTest extends SdkTest {
    /**
     * Last code passed to the register callback. It stays 0 if the callback never ran, which the
     * back-press test checks.
     */
    private int code;

    /**
     * Shows a register dialog with the two fields filled in. The privacy box is left as the dialog
     * starts, which the tests show is unchecked.
     */
    private SPRegister open(String name, String password) {
        SPRegister register = new SPRegister(activity, (c, m) -> code = c);
        register.show();
        ((EditText) register.findViewById(R.id.et_register_username)).setText(name);
        ((EditText) register.findViewById(R.id.et_register_password)).setText(password);
        return register;
    }

    private static void assertNoRequest() {
        // Running plus queued calls on the shared client. 0 right after a click means nothing was
        // enqueued.
        assertEquals(0, OkHttp.client().dispatcher().runningCallsCount() + OkHttp.client().dispatcher().queuedCallsCount());
    }

    @Test
    public void registersSavesTheAccountAndItsPictureAndGoesBackToLogin() throws Exception {
        SPRegister register = open("player9", "pass123");
        // Consent first: without it, the register button only toasts, as the next test shows.
        register.findViewById(R.id.sp_cb_privacy).performClick();
        register.findViewById(R.id.btn_register_register).performClick();
        // 1000 is the code this test expects the callback to get after a successful registration.
        Wait.until(() -> code == 1000);
        // The saved account has type "1" and keeps the plain password.
        assertEquals("1", CommonUtil.getLoginAccount("player9").getType());
        assertEquals("pass123", CommonUtil.getLoginAccount("player9").getPassword());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注册成功！帐号信息截图已保存到相册中"));
        assertTrue(MasterAPI.getInstance().getLoginDialog().isShowing());
        TextView agreement = (TextView) register.findViewById(R.id.txt_user_agreement);
        // The agreement text holds at least two `ClickableSpan`s. Index 1 is expected to open an
        // activity whose `url` extra is the privacy URL from the init config.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        links[1].onClick(agreement);
        assertEquals(MasterAPI.getInstance().getConfigInfo().getPrivacyProtocolUrl(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void noRequestWithoutThePrivacyConsentOrWithABadName() {
        SPRegister register = open("player9", "pass123");
        // Both the register button and `IME_ACTION_DONE` on the password field must stop before a
        // request when consent is missing.
        register.findViewById(R.id.btn_register_register).performClick();
        ((EditText) register.findViewById(R.id.et_register_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNoRequest();
        Wait.idle();
        assertEquals("请先同意用户协议和隐私协议。", ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.sp_cb_privacy).performClick();
        ((EditText) register.findViewById(R.id.et_register_username)).setText("sexy123");
        // A name the dialog refuses: the test expects part of the field masked and the format
        // toast, with no request sent.
        register.findViewById(R.id.btn_register_register).performClick();
        assertNoRequest();
        Wait.idle();
        assertEquals("***y123", ((EditText) register.findViewById(R.id.et_register_username)).getText().toString());
        assertEquals("账号须为6-20位字母、数字或下划线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goingBackShowsTheLoginScreenWithoutASuccessToastAndThePhoneLinkOpensItsPhoneTab() {
        SPLogin login = MasterAPI.getInstance().getLoginDialog();
        login.findViewById(R.id.txt_register).performClick();
        // Back from a register dialog opened through the login screen returns to that login
        // dialog. No toast is expected, since nothing was registered.
        ShadowDialog.getLatestDialog().onBackPressed();
        Wait.idle();
        assertTrue(login.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A register dialog opened directly and closed with back must never call its callback.
        open("", "").onBackPressed();
        assertEquals(0, code);
        login.findViewById(R.id.txt_register).performClick();
        // The phone link on the register dialog should leave the login dialog showing, with its
        // phone section visible.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_login_phone).performClick();
        assertTrue(login.isShowing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_login_phone).getVisibility());
    }

    @Test
    public void quickRegisterAfterConsentMakesAnAccountOnlyWhenNoneIsSavedAndItLogsInWithoutPassword() throws Exception {
        SPLogin login = MasterAPI.getInstance().getLoginDialog();
        // With no account saved yet, the login dialog hides its quick-login button.
        assertEquals(View.GONE, login.findViewById(R.id.btn_quick_login).getVisibility());
        SPRegister register = open("", "");
        register.findViewById(R.id.sp_cb_privacy).performClick();
        register.findViewById(R.id.sp_btn_quick_register).performClick();
        // Quick register saves an account without any typed name; the test expects a 15-digit
        // name.
        Wait.until(() -> CommonUtil.getLastLoginAccount() != null);
        String name = CommonUtil.getLastLoginAccount().getUserName();
        assertTrue(name, name.matches("\\d{15}"));
        assertEquals(name, ((EditText) login.findViewById(R.id.et_login_username)).getText().toString());
        // Logs in with no password typed. The server accepts either the password or a device token
        // for a device the account was registered or logged in on.
        login.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> loginResult != null);
        assertEquals(name, loginResult.getUsername());
        // A second quick register while an account is saved must only toast `sp_you_have_account`.
        // The last assert checks that no account with an empty name was saved.
        Dialog again = open("", "");
        again.findViewById(R.id.sp_btn_quick_register).performClick();
        Wait.idle();
        assertEquals(activity.getString(R.string.sp_you_have_account), ShadowToast.getTextOfLatestToast());
        assertNull(CommonUtil.getLoginAccount(""));
    }
}

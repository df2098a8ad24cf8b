/*
 * Drives LoginModel end to end against the StubServer, both through direct calls and through the
 * login, set-password and ID-check dialogs. Results are read three ways: CustomEventCallback codes
 * and messages via custom, NativeCallback JSON statuses via status, and the app's broadcast
 * intents via lastBroadcast. SMS codes are taken from the server's sms map by sms. Tests that must
 * not meet an ID check set mIsIdcardVerify to 0 after each init, because init sets it from the
 * server config.
 */
package com.sp.sdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.sp.sdk.R;
import com.sp.sdk.SdkTest;
import com.sp.sdk.Wait;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.AccSecurityDialog;
import com.sp.sdk.view.SPLogin;
import com.sp.sdk.view.SetPswDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LoginModelTest extends SdkTest {
    private static final String PHONE = "13800000001";
    private static final String ADULT = "11010119900101123X";
    private LoginModel model;
    private int code;
    private String msg;
    private String nativeResult;
    /**
     * Stores both code and message; tests assert on msg after custom returns.
     */
    private final CustomEventCallback custom = (c, m) -> {
        code = c;
        msg = m;
    };
    private final NativeCallback nativeCallback = new NativeCallback() {
        @Override
        public void onResult(String result) {
            nativeResult = result;
        }

        @Override
        public void onError(String error) {
            nativeResult = error;
        }
    };

    @Before
    public void setUp() {
        model = new LoginModel(activity);
    }

    /**
     * Resets code first so a code left from an earlier call cannot end the wait at once.
     */
    private int custom(Call call) throws Exception {
        code = 0;
        call.run();
        Wait.until(() -> code != 0);
        return code;
    }

    private int status(Call call) throws Exception {
        nativeResult = null;
        call.run();
        Wait.until(() -> nativeResult != null);
        // optInt gives 0 for a missing status, so an answer without one counts as success.
        return new JSONObject(nativeResult).optInt("status");
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private String lastBroadcast(String extra) {
        List<Intent> intents = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The latest broadcast is the one sent for the last call; its action must be the JS
        // callback result.
        Intent intent = intents.get(intents.size() - 1);
        assertEquals("ACTION_JS_CALLBACK_RESULT", intent.getAction());
        return intent.getStringExtra(extra);
    }

    private String sms(Call send, String phone) throws Exception {
        // The old code is removed first, so the wait ends only when this send puts a new one in
        // the map.
        server.sms.remove(phone);
        send.run();
        Wait.until(() -> server.sms.containsKey(phone));
        return server.sms.get(phone);
    }

    private void phoneLogin(String phone) throws Exception {
        String captcha = sms(() -> model.getCode(json("phone", phone), new ParamsGenerate(activity), custom), phone);
        // Only sends the login; callers wait for its effect, a dialog or loginResult, themselves.
        model.phoneLogin(json("username", phone, "captcha", captcha), new ParamsGenerate(activity), custom);
    }

    private void login(String name, String password) throws Exception {
        assertEquals(1002, custom(() -> model.login(json("username", name, "password", password), new ParamsGenerate(activity), custom)));
    }

    interface Call {
        void run() throws Exception;
    }

    @Test
    public void smsLoginOnTheLoginScreenRejectsAWrongCodeThenSetsAPasswordAndReachesTheGame() throws Exception {
        server.config.put("adultVerifySkip", -1);
        // init is run again so MasterAPI reads the changed config.
        init();
        // Set after init, because init overwrites it from the config.
        MasterAPI.getInstance().mIsIdcardVerify = 0;
        SPLogin login = MasterAPI.getInstance().getLoginDialog();
        click(login, R.id.txt_tab_phone);
        type(login, R.id.et_login_phone, PHONE);
        String captcha = sms(() -> click(login, R.id.btn_get_code), PHONE);
        type(login, R.id.et_login_code, "000000");
        // A wrong code leaves the dialog open and shows the server's -2 error in a toast.
        click(login, R.id.btn_phone_login);
        Wait.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("验证码错误[错误码: -2]"));
        type(login, R.id.et_login_code, captcha);
        click(login, R.id.btn_phone_login);
        // A first phone login offers SetPswDialog before finishing.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof SetPswDialog);
        Dialog setPassword = ShadowDialog.getLatestDialog();
        type(setPassword, R.id.et_new_password, "newpass1");
        click(setPassword, R.id.btn_set_password);
        Wait.until(() -> loginResult != null);
        assertEquals(PHONE, loginResult.getUsername());
        assertFalse(login.isShowing());
        // The password set in the dialog is what the saved account keeps.
        assertEquals("newpass1", CommonUtil.getLoginAccount(PHONE).getPassword());
        assertEquals(0, new JSONObject(lastBroadcast("resultStr")).getInt("status"));
        List<Intent> intents = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The broadcast before the last carries the request's method name, "Native" from json.
        assertEquals("Native", intents.get(intents.size() - 2).getStringExtra("methodName"));
    }

    @Test
    public void accountLoginChecksTheIdOnANewDeviceAndTellsWrongOrExpiredPasswords() throws Exception {
        signIn("player1");
        // Cleared so only a later login through MasterAPI's flow can set it.
        loginResult = null;
        assertEquals(-1, custom(() -> model.login(json("username", "player1", "password", "bad"), new ParamsGenerate(activity), custom)));
        assertEquals("用户名或密码错误[错误码: -3]", msg);
        // A different saved device id makes the next login look like one from a new device.
        XPreferenceUtil.savePreference(activity, "device_imei", "another device");
        custom(() -> model.login(json("username", "player1", "password", ""), new ParamsGenerate(activity), custom));
        assertTrue(msg, msg.startsWith("账号信息已过期"));
        // Without the saved account, the dialog login goes through the ID check.
        CommonUtil.deleteLoginAccount("player1");
        SPLogin login = MasterAPI.getInstance().getLoginDialog();
        type(login, R.id.et_login_username, "player1");
        type(login, R.id.et_login_password, "pass123");
        click(login, R.id.btn_login);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AccSecurityDialog);
        Dialog security = ShadowDialog.getLatestDialog();
        type(security, R.id.et_real_name, "张三");
        type(security, R.id.et_id_card, ADULT);
        click(security, R.id.btn_certify);
        Wait.until(() -> !security.isShowing());
        // Passing the check closes its dialog but does not finish the login; the player has to
        // press login again.
        assertNull(loginResult);
        click(login, R.id.btn_login);
        Wait.until(() -> loginResult != null);
        assertEquals("player1", MasterAPI.getInstance().getUserName());
        assertFalse(login.isShowing());
    }

    @Test
    public void certificationDecidesWhetherThePlayerEnters() throws Exception {
        // Before any login, getCertificationInfo only toasts; fail() makes any callback break the
        // test.
        MasterAPI.getInstance().getCertificationInfo((isAdult, adultType, m) -> fail());
        Wait.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        MasterAPI.getInstance().mIsIdcardVerify = 0;
        phoneLogin(PHONE);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AccSecurityDialog);
        // About ten years back: 10L × 366 × 86400000 ms = 316,224,000,000 ms, about 3660 days; the
        // L keeps the product in long, as it exceeds int. The ID card built from it is 6 + 8 + 4 =
        // 18 characters.
        String birthday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 10L * 366 * 86400000));
        // Binding a minor's ID still answers status 0.
        assertEquals(0, status(() -> model.bdIDCard(json("bd_name", "李四", "bd_idcard", "110101" + birthday + "1234"), nativeCallback)));
        // Anti-addiction on, with a check window of 00:00 to 23:59, makes the minor check apply
        // through the day.
        server.config.put("antiAddiction", 1).put("loginVerifyStart", "00:00").put("loginVerifyEnd", "23:59");
        init();
        MasterAPI.getInstance().mIsIdcardVerify = 0;
        phoneLogin(PHONE);
        // The minor is stopped by an alert and no login result is given.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertNull(loginResult);
        // After an adult ID is bound, the same phone login reaches the game.
        assertEquals(0, status(() -> model.bdIDCard(json("bd_name", "李四", "bd_idcard", ADULT), nativeCallback)));
        phoneLogin(PHONE);
        Wait.until(() -> loginResult != null);
        assertEquals(PHONE, loginResult.getUsername());
    }

    @Test
    public void quickRegisterSavesTheAccountAndReportsIt() throws Exception {
        assertEquals(1001, custom(() -> model.register(json("username", "player2", "password", "pass123"), new ParamsGenerate(activity), custom)));
        // A registered account is saved with type "1", and the broadcast reports its name.
        assertEquals("1", CommonUtil.getLoginAccount("player2").getType());
        assertEquals("player2", lastBroadcast("username"));
        // An empty name fails with -1 and the server's -4 message.
        assertEquals(-1, custom(() -> model.register(json("username", "", "password", "pass123"), new ParamsGenerate(activity), custom)));
        assertEquals("用户名不能为空[错误码: -4]", msg);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        MasterAPI.getInstance().mIsIdcardVerify = 0;
        phoneLogin(PHONE);
        // Either outcome means the phone login is done.
        Wait.until(() -> loginResult != null || ShadowDialog.getLatestDialog() instanceof AccSecurityDialog);
        // The steps go 1 (send code), 0 (check code), then 2 in getPassword (new password with the
        // code).
        String captcha = sms(() -> model.getCode2(json("step", "1", "username", PHONE), nativeCallback), PHONE);
        assertEquals(0, status(() -> model.getCode2(json("step", "0", "username", PHONE, "captcha", captcha), nativeCallback)));
        assertEquals(0, status(() -> model.getPassword(json("step", "2", "username", PHONE, "code", captcha, "password", "reset1"), new ParamsGenerate(activity), nativeCallback)));
        // Logging in with the new password proves the reset.
        login(PHONE, "reset1");
    }

    @Test
    public void overlappingCallsEachAnswerUnderTheirOwnMethodName() throws Exception {
        // The three requests start without waiting, so their answers overlap; a "method_name" key
        // overrides json's "Native".
        model.getCode(json("phone", PHONE), new ParamsGenerate(activity), custom);
        model.getCode2(json("method_name", "forgetPassword", "step", "1", "username", PHONE), nativeCallback);
        model.bdIDCard(json("method_name", "realName", "bd_name", "李四", "bd_idcard", ADULT), nativeCallback);
        // A condition of true just waits for every server call to finish.
        Wait.until(() -> true);
        // 1003 is what getCode reported to custom.
        assertEquals(1003, code);
        List<String> methodNames = new ArrayList<>();
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            methodNames.add(intent.getStringExtra("methodName"));
        }
        assertTrue(methodNames.toString(), methodNames.containsAll(Arrays.asList("Native", "forgetPassword", "realName")));
    }

    @Test
    public void changingThePasswordNeedsTheOldOneAndLogsOut() throws Exception {
        signIn("player3");
        // The wrong old password gives status -3.
        assertEquals(-3, status(() -> model.modifyPassword(json("old_password", "bad", "password", "x"), nativeCallback)));
        assertEquals(0, status(() -> model.modifyPassword(json("old_password", "pass123", "password", "pass456"), nativeCallback)));
        // A changed password logs the player out and reopens the login dialog.
        Wait.until(() -> MasterAPI.getInstance().getLoginDialog().isShowing());
        assertNull(MasterAPI.getInstance().getUserName());
        // The saved password is cleared, not updated.
        assertEquals("", CommonUtil.getLoginAccount("player3").getPassword());
        login("player3", "pass456");
    }

    @Test
    public void phoneIsBoundThenChanged() throws Exception {
        signIn("player4");
        String captcha = sms(() -> model.bindingPhone(json("binding_phone", PHONE, "step", "1"), nativeCallback), PHONE);
        assertEquals(0, status(() -> model.bindingPhone(json("binding_phone", PHONE, "binding_code", captcha, "step", "2"), nativeCallback)));
        // getCaptcha with type 2 and no phone sends the code to the bound phone, as the PHONE key
        // shows.
        String oldCode = sms(() -> model.getCaptcha(2, new JSONObject(), nativeCallback), PHONE);
        assertEquals(0, status(() -> model.checkCaptcha(new JSONObject().put("captcha", oldCode), nativeCallback)));
        String newPhone = "13900000002";
        // Type 3 sends to the new number given.
        String newCode = sms(() -> model.getCaptcha(3, new JSONObject().put("phone", newPhone), nativeCallback), newPhone);
        assertEquals(0, status(() -> model.bindCellPhone(2, new JSONObject().put("phone", newPhone).put("captcha", newCode), nativeCallback)));
        // The last send reaching newPhone shows the binding moved; the sms wait times out
        // otherwise.
        sms(() -> model.getCaptcha(2, new JSONObject(), nativeCallback), newPhone);
    }

    @Test
    public void deletingASavedAccountKeepsTheOthers() throws Exception {
        for (String name : new String[]{"a1", "b2", "c3"}) {
            // Three saved accounts in order a1, b2, c3.
            CommonUtil.saveLoginAccount(activity, name, "p", "cslogin");
        }
        model.deleteAccount(json("username", "b2"));
        // The delete answer already lists the remaining accounts, starting with a1.
        JSONObject first = new org.json.JSONArray(lastBroadcast("resultStr")).getJSONObject(0);
        model.getAccount(json());
        org.json.JSONArray accounts = new org.json.JSONArray(lastBroadcast("resultStr"));
        assertEquals(2, accounts.length());
        assertEquals("a1", first.getString("userName"));
        // Order is kept after the delete: a1 then c3.
        assertEquals("c3", accounts.getJSONObject(1).getString("userName"));
    }

    @Test
    public void logoutEndsTheSessionAndShowsTheLogin() throws Exception {
        signIn("player5");
        // Dismissed first so isShowing below proves logout reopened it.
        MasterAPI.getInstance().getLoginDialog().dismiss();
        model.logout(json());
        assertEquals(0, new JSONObject(lastBroadcast("resultStr")).getInt("status"));
        assertEquals("", Constant.sessionId);
        assertTrue(MasterAPI.getInstance().getLoginDialog().isShowing());
    }

    @Test
    public void qrCodeComesWithItsId() throws Exception {
        // 1004 with a JSON message that carries a non-empty qrcode_uid.
        assertEquals(1004, custom(() -> model.getQrCode(custom)));
        assertFalse(new JSONObject(msg).getString("qrcode_uid").isEmpty());
        server.stop();
        // With the server stopped, the request fails and custom gets -1.
        assertEquals(-1, custom(() -> model.getQrCode(custom)));
    }
}

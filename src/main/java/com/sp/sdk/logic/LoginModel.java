/*
 * Connects the web-page and native login screens to the account server. Each public method reads
 * fields from a JSONObject request and fills a ParamsGenerate. It posts the encoded "data"
 * parameter through OkHttp and reports back by a broadcast with action "ACTION_JS_CALLBACK_RESULT"
 * and, where one is given, a NativeCallback, CustomEventCallback or SPCommonCallback. Phone and
 * password logins pass through identity and play-time checks (isCanEnterGame,
 * handlerAntiaddiction) before finishLogin and loginComplete store the account, session and token
 * and notify MasterAPI's login callback. The fields mCallbackMethodName and mResponseStr are
 * written by the request methods and read later by errorTip, loginComplete and registerComplete
 * when a response arrives.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.google.gson.Gson;
import com.plugin.utils.CommonUtils;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.master.StatusCode;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.TimeUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AccSecurityDialog;
import com.sp.sdk.view.AlertDialog;
import com.sp.sdk.view.SPLogin;
import com.sp.sdk.view.SetPswDialog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance works for one Activity. The Activity supplies the context for preferences and HTTP,
 * the package name that every broadcast is limited to, string resources, and the UI thread used
 * for dialogs and logout.
 */
public class LoginModel {

    private Activity mActivity;

    /**
     * Holds method_name from the most recent getCode, phoneLogin, login, register or logout call.
     * errorTip, loginComplete and registerComplete read it when the response arrives, not when the
     * request was made. The value "Native" also routes results to the CustomEventCallback.
     */
    private String mCallbackMethodName;
    /**
     * Holds the server reply, or the error JSON built by errorTip, which the later broadcast
     * forwards as resultStr.
     */
    private String mResponseStr;
    /**
     * The login view that handlerAntiaddiction closes before opening SetPswDialog. In this class
     * only the four-argument phoneLogin assigns it, so it stays null on the other login paths.
     */
    private SPLogin spLogin;
    /**
     * Written by finishLogin and read once by loginComplete. When it is true on a phone login, the
     * account is saved with an empty password, and loginComplete then sets it back to false.
     */
    private boolean isOnlySaveUsername;

    public LoginModel(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Turns any failure into one broadcast and, for native callers, one CustomEventCallback call.
     * A message starting with "{" is treated as a server JSON reply and forwarded unchanged. Any
     * other message is wrapped, so "timeout" becomes {"status":-1,"msg":"timeout"}. For "Native"
     * callers the callback gets -1 plus the msg text and status: {"status":3,"msg":"bad"} gives
     * "bad[错误码: 3]", and "timeout" gives "timeout[错误码: -1]".
     */
    private void errorTip(String errorMsg, final CustomEventCallback customEventCallback){
        try {
            // Only the first character is checked. A string that starts with "{" but is not valid
            // JSON is still sent to the page unchanged, and only the native branch below falls
            // back.
            if (errorMsg.startsWith("{")){
                mResponseStr = errorMsg;
            } else {
                JSONObject obj = new JSONObject();
                obj.put("status", -1);
                obj.put("msg", errorMsg);
                mResponseStr = obj.toString();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", mCallbackMethodName);
        intent.putExtra("resultStr", mResponseStr);
        // setPackage limits delivery to receivers inside this app's own package. Every broadcast
        // in this class does the same.
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
        if ("Native".equals(mCallbackMethodName)){
            int status = -1;
            String responseStr = errorMsg;
            if (responseStr.startsWith("{")){
                try {
                    JSONObject obj = new JSONObject(responseStr);
                    responseStr = obj.optString("msg");
                    status = obj.optInt("status");
                } catch (JSONException e){
                    // If the JSON cannot be parsed, the native message falls back to status -1 and
                    // the fixed text 操作失败 (operation failed).
                    status = -1;
                    responseStr = "操作失败";
                }
            }
            customEventCallback.onResult(-1, responseStr + "[错误码: "+status+"]");
        }
    }

    /**
     * 获取短信登录验证码
     */
    public void getCode(JSONObject jsonObject, ParamsGenerate paramsGenerate, final CustomEventCallback customEventCallback){
        // phone is sent as username. This is the same key and endpoint that phoneLogin later uses
        // with the captcha.
        String phone = jsonObject.optString("phone");
        mCallbackMethodName = jsonObject.optString("method_name");
        // The method name is copied into a final local, so this response is broadcast under this
        // request's name even if another call replaces mCallbackMethodName before the reply
        // arrives.
        final String methodName = mCallbackMethodName;

        paramsGenerate.put("username", phone);
        // The send_captcha flag is the only thing that sets this request apart from the phoneLogin
        // request on the same /login/openid/!/type/cellphone path.
        paramsGenerate.put("send_captcha", 1);

        String data = paramsGenerate.getHttpParams("/login/openid/!/type/cellphone", 1);

        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : " + resultStr);
                try {
                    JSONObject resultObject = new JSONObject(resultStr);
                    int status = resultObject.optInt("status");
                    // Only status 0 is relayed as success. A non-zero status goes to errorTip with
                    // the whole body. An unparseable body goes to errorTip as text when it is
                    // non-empty, and otherwise as the parse exception's message.
                    if (status == 0){
                        Intent intent = new Intent();
                        intent.setAction("ACTION_JS_CALLBACK_RESULT");
                        intent.putExtra("type", "h5_result");
                        intent.putExtra("methodName", methodName);
                        intent.putExtra("resultStr", resultStr);
                        intent.setPackage(mActivity.getPackageName());
                        mActivity.sendBroadcast(intent);
                        if ("Native".equals(methodName)){
                            // Native callers get USER_GET_CODE_ACTION with the fixed text
                            // "verification_code", not the server reply.
                            customEventCallback.onResult(StatusCode.USER_GET_CODE_ACTION, "verification_code");
                        }
                    } else {
                        errorTip(resultStr, customEventCallback);
                    }
                } catch (JSONException e) {
                    if (!TextUtils.isEmpty(resultStr)){
                        errorTip(resultStr, customEventCallback);
                    } else {
                        errorTip(e.getMessage(), customEventCallback);
                    }
                }
            }
            @Override
            public void onFailure(Exception e) {
                errorTip(e.getMessage(), customEventCallback);
            }
        });
    }

    /**
     * 获取忘记密码验证码
     */
    public void getCode2(JSONObject jsonObject, final NativeCallback nativeCallback){
        // optString returns "" for a missing key, so step is never null and the equals check below
        // is safe to call.
        String step = jsonObject.optString("step");
        final String methodName = jsonObject.optString("method_name");

        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("type", "phone");
        paramsGenerate.put("step", step);
        paramsGenerate.put("username", jsonObject.optString("username"));
        // Only step "0" sends the captcha. Every other step sends just type, step and username.
        if (step.equals("0")){
            paramsGenerate.put("captcha", jsonObject.optString("captcha"));
        }
        String data = paramsGenerate.getHttpParams("/user/center/get_pass", 1);

        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        Log.i("SPH5", "send_url : " + url);

        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : " + resultStr);
                // The body is handed to the callback and the broadcast without checking status, so
                // receivers must read status themselves.
                if (nativeCallback != null){
                    nativeCallback.onResult(resultStr);
                }
                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", methodName);
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }
            @Override
            public void onFailure(Exception e) {
                nativeCallback.onError(e.getMessage());
            }
        });
    }

    /**
     * Uses the same /user/center/get_pass endpoint as getCode2, but adds the code and the new
     * password. The step value is passed through unchanged, and it is what tells the two stages
     * apart in the request.
     */
    public void getPassword(JSONObject jsonObject, ParamsGenerate paramsGenerate, final NativeCallback nativeCallback){
        String code = jsonObject.optString("code");
        String password = jsonObject.optString("password");
        String username = jsonObject.optString("username");
        final String methodName = jsonObject.optString("method_name");

        paramsGenerate.put("type", "phone");
        paramsGenerate.put("step", jsonObject.optString("step"));
        paramsGenerate.put("code", code);
        paramsGenerate.put("password", password);
        paramsGenerate.put("username", username);

        String data = paramsGenerate.getHttpParams("/user/center/get_pass", 1);

        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : " + resultStr);
                Log.i("SPH5", "data : " + data);
                if (nativeCallback != null){
                    nativeCallback.onResult(resultStr);
                }
                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", methodName);
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }
            @Override
            public void onFailure(Exception e) {
                nativeCallback.onError(e.getMessage());
            }
        });
    }

    /**
     * 手机号登录
     */
    public void phoneLogin(JSONObject jsonObject, ParamsGenerate paramsGenerate, SPLogin spLogin, CustomEventCallback customEventCallback) {
        // Stores the view before delegating, so that handlerAntiaddiction can close it later in
        // this login.
        this.spLogin = spLogin;
        phoneLogin(jsonObject, paramsGenerate, customEventCallback);
    }

    /**
     * Posts username, captcha and the device IMEI. On status 0 it marks registration through
     * MasterAPI and sets loginState to PHONE_LOGIN, which loginComplete checks later. It then runs
     * the ID-card and play-time checks. The reply is kept in mResponseStr for the final broadcast.
     */
    public void phoneLogin(JSONObject jsonObject, ParamsGenerate paramsGenerate, CustomEventCallback customEventCallback){
        String phone = jsonObject.optString("username");
        String captcha = jsonObject.optString("captcha");
        mCallbackMethodName = jsonObject.optString("method_name");

        paramsGenerate.put("username", phone);
        paramsGenerate.put("captcha", captcha);
        paramsGenerate.put("device_imei", XDeviceManager.getInstance().getImei(mActivity));

        // Called before getHttpParams, so any values it puts into paramsGenerate are included in
        // the encoded data.
        MasterAPI.getInstance().checkAndProcessFirstInstall(paramsGenerate);

        String data = paramsGenerate.getHttpParams("/login/openid/!/type/cellphone", 1);

        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        // The string resource is looked up by name through XResourceUtil and passed to the
        // callback's constructor.
        String loadText = mActivity.getString(XResourceUtil.getStringId(mActivity, "sp_login_loding"));
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, params, true, new OKHttpCallback<LoginUserInfo>(loadText) {
            @Override
            public void onSuccess(String resultStr, LoginUserInfo userInfo) {
                mResponseStr = resultStr;
                if (userInfo.getStatus() == 0){
                    Log.d(Constant.TAG, "手机号登录成功");
                    MasterAPI.getInstance().saveAgainRegister();
                    //埋点上传注册数据
                    MasterAPI.getInstance().eventUpRegister(resultStr, userInfo.getUser().getUsername());
                    //登录成功状态更改
                    MasterAPI.getInstance().loginState = MasterAPI.PHONE_LOGIN;
                    String idcard = userInfo.getUser().getIdCard();
                    // Called here for its side effect of setting Constant.sessionId. The
                    // LoginResult it returns is thrown away, and finishLogin builds a new one
                    // later.
                    getLoginResult(userInfo);
                    // When mIsIdcardVerify is 1, a user with no id card on file goes straight to
                    // idCardVerify and the login stops there. Otherwise isCanEnterGame decides.
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
                        if (TextUtils.isEmpty(idcard)) {
                            idCardVerify();
                        } else {
                            isCanEnterGame(userInfo, customEventCallback);
                        }
                    } else {
                        isCanEnterGame(userInfo, customEventCallback);
                    }
                }
                else {
                    errorTip(resultStr, customEventCallback);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // On a network failure the user sees a short toast with the exception message, and
                // the same message is also reported through errorTip.
                ToastUtils.toastShort(mActivity, e.getMessage());
                errorTip(e.getMessage(), customEventCallback);
                //tea
                teaLoginUpload("");
            }
        });
    }

    //防沉迷处理
    private void handlerAntiaddiction(LoginUserInfo loginUserInfo, CustomEventCallback customEventCallback) {
        // Chooses between finishing the login and asking the user to set a password. A device for
        // which isRegisterDevice is true always finishes. Otherwise a boolean preference stored
        // under the username decides. If it is false, which is the default when never stored, the
        // login view is closed and SetPswDialog opens. If it is true, the login finishes.
        // modifyPassword writes true under that key after a successful change.
        final String username = loginUserInfo.getUser().getUsername();
        boolean isLogin = CommonUtils.getPreference(mActivity, username, false);
        if (loginUserInfo.isRegisterDevice()) {
            finishLogin(loginUserInfo, false, "", customEventCallback);
        } else {
            if (!isLogin) {
                if (spLogin != null && spLogin.isShowing()) {
                    spLogin.dismiss();
                }
                showSetPasswordDialog(loginUserInfo, customEventCallback);
            } else {
                finishLogin(loginUserInfo, false, "", customEventCallback);
            }
        }
    }

    /**
     * A modal notice that minor accounts may log in only on Fridays, Saturdays, Sundays and
     * statutory holidays between 20:00 and 21:00. Its only button closes it, and the login does
     * not continue.
     */
    private void showTips() {
        new AlertDialog.Builder(mActivity).title("提示").content("未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。", Gravity.CENTER).positiveText("确定").onPositive(new AlertDialog.SingleButtonCallback() {
            @Override
            public void onClick(AlertDialog dialog, AlertDialog.DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    //实名认证及防沉迷时段检查
    private void isCanEnterGame(final LoginUserInfo loginUserInfo, final CustomEventCallback customEventCallback) {
        // All checks are skipped when AdultVerifySkip is -1 or AntiAddictionReportMock is true.
        // Otherwise getCertificationInfo answers through a callback: uncertified leads to
        // idCardVerify, adult continues to handlerAntiaddiction, and minor goes to the time-window
        // check. Any other isAdult value ends the flow without calling anything.
        final ConfigInfo configInfo = MasterAPI.getInstance().getConfigInfo();
        if (configInfo.getAdultVerifySkip() == -1 || configInfo.getAntiAddictionReportMock()) {
            Log.d(Constant.TAG, "未开启防沉迷");
            handlerAntiaddiction(loginUserInfo, customEventCallback);
            return;
        }
        MasterAPI.getInstance().getCertificationInfo(new CertificationInfoCallback() {
            @Override
            public void onResult(int isAdult, int adultType, String msg) {
                switch (isAdult) {
                    case StatusCode.NOT_CERTIFICATION:
                        idCardVerify();
                        break;
                    case StatusCode.HAS_NOT_ADULT:
                        String refuseStart = "21:00";
                        String refuseEnd = "20:00";

                        // When AntiAddiction is 1, the refused window comes from the config, with
                        // 21:00 as start and 20:00 as end when either value is empty. If
                        // TimeUtils.isCurrentInTimeScope reports that the current time falls in
                        // that window, showTips is shown and the login stops; otherwise it
                        // continues.
                        if (configInfo.getAntiAddiction() == 1) {
                            refuseStart = TextUtils.isEmpty(configInfo.getLoginVerifyStart()) ? "21:00" : configInfo.getLoginVerifyStart();
                            refuseEnd = TextUtils.isEmpty(configInfo.getLoginVerifyEnd()) ? "20:00" : configInfo.getLoginVerifyEnd();
                            final boolean isRefusedNow = TimeUtils.isCurrentInTimeScope(refuseStart, refuseEnd);
                            if (!isRefusedNow) {
                                handlerAntiaddiction(loginUserInfo, customEventCallback);
                            } else {
                                showTips();
                            }
                        } else {
                            // Without that setting, a holiday flag of 0 refuses at once. Any other
                            // value checks the fixed window from 21:00 to 20:00 in the same way.
                            int isHoliday = MasterAPI.getInstance().getIsHoliday();
                            if (isHoliday == 0) {
                                showTips();
                                return;
                            }
                            final boolean isRefusedNow = TimeUtils.isCurrentInTimeScope(refuseStart, refuseEnd);
                            if (!isRefusedNow) {
                                handlerAntiaddiction(loginUserInfo, customEventCallback);
                            } else {
                                showTips();
                            }
                        }
                        break;
                    case StatusCode.HAS_ADULT:
                        handlerAntiaddiction(loginUserInfo, customEventCallback);
                        break;
                }
            }
        });
    }

    /**
     * The last step before loginComplete. It updates the websocket address, stores the id card and
     * phone, clears iscodelogin in preferences, and picks the password to save with the account. A
     * non-empty pass is used as given. An empty pass is replaced by the AESEncryptor value built
     * from the device IMEI, the same value that login() sends when no password is typed.
     */
    public void finishLogin(LoginUserInfo loginUserInfo, boolean onlySaveUsername, final String pass, final CustomEventCallback customEventCallback) {
        // This must be set before loginComplete runs, because loginComplete reads the flag and
        // then resets it.
        isOnlySaveUsername = onlySaveUsername;
        //webSocket
        String wss_host = loginUserInfo.getUser().getWssHost();
        String wss_port = loginUserInfo.getUser().getWssPort();
        if (!TextUtils.isEmpty(wss_host)) {
            if (wss_host.startsWith("wss://")) {
                Constant.WEBSOCKET_URL = wss_host + ":" + wss_port + Constant.WEBSOCKET_URLDATA;
            } else {
                Constant.WEBSOCKET_URL = "wss://" + wss_host + ":" + wss_port + Constant.WEBSOCKET_URLDATA;
            }
        }
        //登录回调
        String idcard = loginUserInfo.getUser().getIdCard();

        final LoginResult loginResult = getLoginResult(loginUserInfo);
        String encryptPsw = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mActivity));
        XPreferenceUtil.savePreference(mActivity, "id_card", idcard);
        XPreferenceUtil.savePreference(mActivity, "phone", loginUserInfo.getUser().getPhone());
        XPreferenceUtil.savePreference(mActivity, "iscodelogin", false);
        if (!TextUtils.isEmpty(pass)) {
            loginComplete(loginResult, pass, customEventCallback);
        } else {
            loginComplete(loginResult, encryptPsw, customEventCallback);
        }
    }

    /**
     * Copies status, username, session id, token, message and timestamp into a new LoginResult.
     * realAuth is true exactly when the user's id card is non-empty. Every call also overwrites
     * the global Constant.sessionId.
     */
    private LoginResult getLoginResult(LoginUserInfo loginUserInfo) {
        LoginResult loginResult = new LoginResult();
        loginResult.setStatus(loginUserInfo.getStatus());
        loginResult.setUsername(loginUserInfo.getUser().getUsername());

        boolean isRealAuth = !TextUtils.isEmpty(loginUserInfo.getUser().getIdCard());
        loginResult.setRealAuth(isRealAuth);
        loginResult.setSessionId(loginUserInfo.getSessionId());
        Constant.sessionId = loginUserInfo.getSessionId();
        loginResult.setToken(loginUserInfo.getUser().getToken());
        loginResult.setMsg(loginUserInfo.getMsg());
        loginResult.setTimestamp(loginUserInfo.getTimestamp());
        return loginResult;
    }

    /**
     * Hands this model to the dialog together with the user info and callback, so the dialog can
     * call back into this class.
     */
    private void showSetPasswordDialog(LoginUserInfo loginUserInfo, CustomEventCallback customEventCallback) {
        new SetPswDialog(mActivity, this, loginUserInfo, customEventCallback).show();
    }


    /**
     * Sends old_password and the new password to /user/center/edit_pass. The raw reply goes to the
     * NativeCallback before status is checked.
     */
    public void modifyPassword(JSONObject jsonObject, final NativeCallback nativeCallback){
        String oldPassword = jsonObject.optString("old_password");
        String password = jsonObject.optString("password");

        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("password", password);
        paramsGenerate.put("old_password", oldPassword);

        String data = paramsGenerate.getHttpParams("/user/center/edit_pass", 1);

        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, params, true, new OKHttpCallback("修改中...") {
            @Override
            public void onSuccess(String resultStr, Object data) {
                if (nativeCallback != null){
                    nativeCallback.onResult(resultStr);
                }
                try {
                    JSONObject resultObj = new JSONObject(resultStr);
                    int status = resultObj.optInt("status");
                    if (status == 0){
                        //清空上次登录帐号密码
                        Account account = CommonUtil.getLastLoginAccount();
                        if (account != null) {
                            CommonUtils.savePreference(mActivity, account.getUserName(), true);
                            account.setPassword("");
                            CommonUtil.saveLoginAccount(account);
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainController.getInstance().logout();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This broadcast has no methodName extra. It is sent for every server reply,
                // whatever its status.
                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.setPackage(mActivity.getPackageName());
                intent.putExtra("type", "h5_result");
                intent.putExtra("resultStr", resultStr);
                mActivity.sendBroadcast(intent);
            }
            @Override
            public void onFailure(Exception e) {
                nativeCallback.onError(e.getMessage());
            }
        });
    }

    /**
     * 绑定手机号码
     */
    public void bindingPhone(JSONObject jsonObject, final NativeCallback nativeCallback) {
        // binding_phone and binding_code are renamed to the server keys phone and captcha. step is
        // passed through as is.
        String phone = jsonObject.optString("binding_phone");
        String code = jsonObject.optString("binding_code");
        String step = jsonObject.optString("step");
        final String methodName = jsonObject.optString("method_name");

        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("phone", phone);
        paramsGenerate.put("captcha", code);
        paramsGenerate.put("step", step);

        String data = paramsGenerate.getHttpParams("/user/center/cellphone", 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                if (nativeCallback != null){
                    nativeCallback.onResult(resultStr);
                }

                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", methodName);
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }
            @Override
            public void onFailure(Exception e) {
                nativeCallback.onError(e.getMessage());
            }
        });
    }

    //region 换绑手机模块
    public void call(String path, JSONObject jsonObject, final NativeCallback nativeCallback) {
        // A generic request. Every key of jsonObject becomes a parameter of the same name, and
        // path picks the endpoint. The reply goes only to the NativeCallback through bindRequest;
        // no broadcast is sent.
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                paramsGenerate.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = paramsGenerate.getHttpParams(path, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", data);

        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        bindRequest(url, okHttpParams, true, nativeCallback);
    }

    /**
     * type 1 posts to send_bind_captcha, 2 to send_user_phone_captcha, and 3 to
     * send_new_phone_captcha. Any other value sends nothing, and no callback fires.
     */
    public void getCaptcha(int type, JSONObject jsonObject, final NativeCallback nativeCallback){
        if (type == 1) {
            call("/user/phone/send_bind_captcha", jsonObject, nativeCallback);
        } else if (type == 2){
            call("/user/phone/send_user_phone_captcha", jsonObject, nativeCallback);
        } else if (type == 3){
            call("/user/phone/send_new_phone_captcha", jsonObject, nativeCallback);
        }
    }

    /**
     * Passes the reply to the callback without reading it. decrypt is handed to OkHttp.post
     * unchanged.
     */
    private void bindRequest(String url, OkHttpParams okHttpParams, final boolean decrypt, final NativeCallback nativeCallback) {
        OKHttpCallback callback = new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }
            }

            @Override
            public void onFailure(Exception e) {
                nativeCallback.onError(e.getMessage());
            }
        };
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, okHttpParams, decrypt, callback);
    }

    /**
     * type 1 posts to bind_cellphone and 2 to change_cellphone. Any other value sends nothing and
     * calls no callback.
     */
    public void bindCellPhone(int type, JSONObject jsonObject, final NativeCallback nativeCallback){
        if (type == 1){
            call("/user/phone/bind_cellphone", jsonObject, nativeCallback);
        } else if (type == 2){
            call("/user/phone/change_cellphone", jsonObject, nativeCallback);
        }
    }

    public void checkCaptcha(JSONObject jsonObject, final NativeCallback nativeCallback){
        call("/user/phone/check_user_phone_captcha", jsonObject, nativeCallback);
    }
    //endregion

    public void bdIDCard(JSONObject jsonObject, final NativeCallback nativeCallback) {
        // bd_name and bd_idcard are sent as name and id_card to /user/center/certification, and
        // the reply is both passed to the callback and broadcast.
        String bd_name = jsonObject.optString("bd_name");
        String bd_idcard = jsonObject.optString("bd_idcard");
        final String methodName = jsonObject.optString("method_name");

        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("name", bd_name);
        paramsGenerate.put("id_card", bd_idcard);

        String data = paramsGenerate.getHttpParams("/user/center/certification", 1);

        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, params, true, new OKHttpCallback("认证中...") {
            @Override
            public void onSuccess(String resultStr, Object data) {
                if (nativeCallback != null){
                    nativeCallback.onResult(resultStr);
                }

                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", methodName);
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                nativeCallback.onError(e.getMessage());
            }
        });
    }

    /**
     * 查询本地未删除的帐号
     */
    public void getAccount(JSONObject jsonObject){
        // Runs without a network call. Each saved account not marked deleted is turned into JSON
        // by Gson and added to an array; an empty list broadcasts "[]". If one account fails to
        // parse, the loop stops there and the broadcast carries only the accounts before it.
        String methodName = jsonObject.optString("method_name");
        List<Account> accounts = CommonUtil.getNotDeleteAccounts();
        JSONArray jsonArray = new JSONArray();
        try {
            if (accounts.size() > 0){
                for (Account account : accounts){
                    String accountStr = new Gson().toJson(account);
                    JSONObject json = new JSONObject(accountStr);
                    jsonArray.put(json);
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", jsonArray.toString());
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }

    /**
     * 删除本地存储的帐号
     */
    public void deleteAccount(JSONObject jsonObject) {
        String methodName = jsonObject.optString("method_name");
        String username = jsonObject.optString("username");
        // Deleting first and reading the list afterwards makes the broadcast show the accounts
        // that remain after the removal.
        CommonUtil.deleteLoginAccount(username);
        List<Account> accounts = CommonUtil.getNotDeleteAccounts();
        JSONArray jsonArray = new JSONArray();
        try {
            if (accounts.size() > 0){
                for (Account account : accounts){
                    String accountStr = new Gson().toJson(account);
                    JSONObject json = new JSONObject(accountStr);
                    jsonArray.put(json);
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", jsonArray.toString());
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }

    /**
     * 帐号密码登录
     */
    public void login(JSONObject jsonObject, ParamsGenerate paramsGenerate, final CustomEventCallback customEventCallback){
        String username = jsonObject.optString("username");
        String password = jsonObject.optString("password");

        // An empty password is replaced by the AESEncryptor value built from the device IMEI, the
        // same value finishLogin uses when saving phone-login accounts.
        if (TextUtils.isEmpty(password)) {
            password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mActivity));
        }
        mCallbackMethodName = jsonObject.optString("method_name");

        paramsGenerate.put("username", username);
        paramsGenerate.put("password", password);

        MasterAPI.getInstance().checkAndProcessFirstInstall(paramsGenerate);

        String data = paramsGenerate.getHttpParams("/login", 1);

        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        // Copied into a final local because the anonymous callback can only capture effectively
        // final variables, and password may have been reassigned above.
        final String finalPassword = password;
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, params, true, new OKHttpCallback<LoginUserInfo>() {
            @Override
            public void onSuccess(String resultStr, LoginUserInfo userInfo) {
                mResponseStr = resultStr;
                if (userInfo.getStatus() == 0){
                    //保存注册标记
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "againRegister", true);
                    //webSocket
                    String wss_host = userInfo.getUser().getWssHost();
                    String wss_port = userInfo.getUser().getWssPort();
                    if (!TextUtils.isEmpty(wss_host)){
                        if (wss_host.startsWith("wss://")){
                            Constant.WEBSOCKET_URL = wss_host + ":" + wss_port + Constant.WEBSOCKET_URLDATA;
                        } else {
                            Constant.WEBSOCKET_URL = "wss://" + wss_host + ":" + wss_port + Constant.WEBSOCKET_URLDATA;
                        }
                    }
                    //登录账号密码管理
                    Account account = CommonUtil.getLoginAccount(userInfo.getUser().getUsername());
                    final LoginResult loginResult = getLoginResult(userInfo);
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
                        if (account != null && "1".equals(account.getType())) {
                            loginComplete(loginResult, finalPassword, customEventCallback);
                        } else {
                            //未登录过该设备，需要验证身份证
                            idCardVerify();
                        }
                    } else {
                        loginComplete(loginResult, finalPassword, customEventCallback);
                    }
                } else if (userInfo.getStatus() == -1 || userInfo.getStatus() == -5){
                    errorTip("账号信息已过期,请重新输入密码进行登陆", customEventCallback);
                } else {
                    errorTip(resultStr, customEventCallback);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage(), customEventCallback);
                //tea
                teaLoginUpload("");
            }
        });
    }

    /**
     * h5登出账号
     */
    public void logout(JSONObject jsonObject){
        // Logs out at once and always broadcasts status 0 with 登出成功 (logged out successfully). If
        // building that JSON throws, "{}" is sent instead.
        mCallbackMethodName = jsonObject.optString("method_name");
        MainController.getInstance().logout();
        try {
            JSONObject json = new JSONObject();
            json.put("status", 0);
            json.put("msg", "登出成功");
            mResponseStr = json.toString();
        } catch (Exception e){
            e.printStackTrace();
            mResponseStr = "{}";
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.setPackage(mActivity.getPackageName());
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", mCallbackMethodName);
        intent.putExtra("resultStr", mResponseStr);
        mActivity.sendBroadcast(intent);
    }

    /**
     * 快速注册
     */
    public void register(JSONObject jsonObject, ParamsGenerate paramsGenerate, final CustomEventCallback customEventCallback){
        // username and password are final so the callback can pass them on to registerComplete and
        // registerUpload.
        final String username = jsonObject.optString("username");
        final String password = jsonObject.optString("password");
        mCallbackMethodName = jsonObject.optString("method_name");

        paramsGenerate.put("username", username);
        paramsGenerate.put("password", password);

        String data = paramsGenerate.getHttpParams("/register", 1);

        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", data);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, okHttpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                boolean isSuccess = false;
                try {
                    mResponseStr = resultStr;
                    JSONObject resultObject = new JSONObject(resultStr);
                    int status = resultObject.optInt("status");
                    if (status == 0){
                        isSuccess = true;
                        registerComplete(false, username, password, customEventCallback);
                    } else {
                        errorTip(resultStr, customEventCallback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorTip(e.getMessage(), customEventCallback);
                }
                // registerUpload runs for every server reply, with isOk true only when status was
                // 0. A network failure goes to onFailure and skips it.
                registerUpload("quickRegister", username, isSuccess);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage(), customEventCallback);
            }

        });
    }

    //登录完成处理
    private void loginComplete(final LoginResult loginResult, String pass, CustomEventCallback customEventCallback){
        // In this class only phoneLogin sets loginState to PHONE_LOGIN; login() leaves it as it
        // was. The phone branch may save an empty password, depending on isOnlySaveUsername.
        if (MasterAPI.getInstance().loginState == MasterAPI.PHONE_LOGIN){
            if (!isOnlySaveUsername) {
                CommonUtil.saveLoginAccount(mActivity, loginResult.getUsername(), "" + pass, "cslogin");
            } else {
                CommonUtil.saveLoginAccount(mActivity, loginResult.getUsername(), "" , "cslogin");
            }
            isOnlySaveUsername = false;
        } else {
            CommonUtil.saveLoginAccount(mActivity, loginResult.getUsername(), pass, "cslogin");
        }

        // The session id, token, timestamp and Gson-serialized LoginResult are stored, and the
        // callback receives code 1, only when a login callback is registered with MasterAPI.
        // Otherwise those preferences keep their old values.
        SPCallback<LoginResult> spCallback = MasterAPI.getInstance().getLoginCallback();
        if (spCallback != null){
            // Set to true for every completed login, whatever realAuth the LoginResult holds.
            MasterAPI.getInstance().isRealAuth = true;
            String sessionId = loginResult.getSessionId();
            String token = loginResult.getToken();
            long timestamp = loginResult.getTimestamp();

            //保存当前用户名
            MasterAPI.getInstance().setUserName(loginResult.getUsername());

            //保存SessionId
            XPreferenceUtil.savePreference(mActivity, "sessionId", sessionId);
            XPreferenceUtil.savePreference(mActivity, "token", token);
            XPreferenceUtil.savePreference(mActivity, "timestamp", timestamp + "");

            //保存登录信息（包括sessionId）
            XPreferenceUtil.savePreference(mActivity, "loginInfo", new Gson().toJson(loginResult));

            spCallback.onSuccess(1, loginResult);
        }

        // The account is read back only after it was saved above. Marking it type "1" is what lets
        // login() skip identity verification for this username next time.
        Account account = CommonUtil.getLoginAccount(loginResult.getUsername());
        if (account != null) {
            account.setType("1");
            CommonUtil.saveLoginAccount(account, "cslogin");
        }

        //tea
        teaLoginUpload(loginResult.getUsername());

        // methodName and resultStr come from the shared fields set when the request started and
        // when its reply arrived.
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.setPackage(mActivity.getPackageName());
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", mCallbackMethodName);
        intent.putExtra("resultStr", mResponseStr);
        mActivity.sendBroadcast(intent);

        // Native callers receive USER_PHONE_LOGIN_ACTION for every path that reaches here,
        // including password login.
        if ("Native".equals(mCallbackMethodName)){
            //原生回调登录结果
            customEventCallback.onResult(StatusCode.USER_PHONE_LOGIN_ACTION, "手机号登录");
        }
    }

    //注册完成处理
    private void registerComplete(boolean isSuccess, String username, String password, CustomEventCallback customEventCallback){
        // Saves with the tag "csregister", then reads the account back and saves it again as type
        // "1" under "cslogin". The read must follow the first save so the account exists.
        // register() always passes isSuccess false, so its broadcast type is "h5_result_register",
        // and the broadcast includes the username.
        CommonUtil.saveLoginAccount(mActivity, username, password, "csregister");
        Account account = CommonUtil.getLoginAccount(username);
        if (account != null) {
            account.setType("1");
            CommonUtil.saveLoginAccount(account, "cslogin");
        }

        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", isSuccess ? "h5_result" : "h5_result_register");
        intent.putExtra("methodName", mCallbackMethodName);
        intent.putExtra("resultStr", mResponseStr);
        intent.putExtra("username", username);
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);

        if ("Native".equals(mCallbackMethodName)){
            customEventCallback.onResult(StatusCode.USER_QUICK_REGISTER_ACTION, "快速注册");
        }
    }

    /**
     * 注册数据上传
     */
    public void registerUpload(String type, String username, boolean isSuccess) {
        // Sends an "ad_register" event through MasterAPI.ADPush with username, isOk and type. Any
        // exception is only printed, so the calling flow goes on.
        JSONObject extra = new JSONObject();
        try {
            extra.put("username", username);
            extra.put("isOk", isSuccess);
            extra.put("type", type);
            MasterAPI.getInstance().ADPush("ad_register", extra);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 登录数据上传
     */
    private void teaLoginUpload(String username){
        // Broadcasts only when getJrttType returns 1 and a username is given. The failure paths
        // pass "", so they never broadcast.
        if (MainSDK.getJrttType() == 1 && !TextUtils.isEmpty(username)){
            Intent intent = new Intent();
            intent.setAction("ACTION_JS_CALLBACK_RESULT");
            intent.putExtra("type", "tea_agent");
            intent.putExtra("username", username);
            intent.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(intent);
        }
    }

    private void idCardVerify() {
        // Posted with runOnUiThread so the toast and AccSecurityDialog are created on the main
        // thread, whichever thread calls this. The toast says real-name verification is required
        // to log in. The login flow ends here, and nothing in this class resumes it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.clientToastShort(mActivity, "必须实名认证，才能正常登录游戏！");
                new AccSecurityDialog(mActivity, false).show();
            }
        });
    }

    /**
     * 手机扫码二维码获取
     */
    public void getQrCode(final CustomEventCallback customEventCallback){
        // Sends no user fields, only what checkAndProcessFirstInstall adds. On status 0 the "data"
        // object is passed as a JSON string with USER_QRCODE_LOGIN_ACTION. A non-zero status only
        // shows msg as a toast and does not call the callback. Any exception, including a missing
        // data object, gives -1 with 操作失败 (operation failed).
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        MasterAPI.getInstance().checkAndProcessFirstInstall(paramsGenerate);

        String data = paramsGenerate.getHttpParams("/user/qrcode_auth/produce_qrcode", 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", data);

        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, okHttpParams, true, new OKHttpCallback(){
            @Override
            public void onSuccess(String resultStr, Object data) {
                LogUtil.d(Constant.TAG, data + "");
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int status = jsonObject.optInt("status");
                    String msg = jsonObject.optString("msg");
                    if (status == 0){
                        MasterAPI.getInstance().saveAgainRegister();

                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        customEventCallback.onResult(StatusCode.USER_QRCODE_LOGIN_ACTION, dataObject.toString());
                    } else {
                        ToastUtils.toastShort(mActivity, msg);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    customEventCallback.onResult(-1, "操作失败");
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                customEventCallback.onResult(-1, e.getMessage());
            }
        });
    }

    /**
     * 重设密码接口
     */
    public void resetPassword(JSONObject jsonObject, final SPCommonCallback commonCallback){
        // Uses the same edit_pass endpoint as modifyPassword, but sends no old_password and
        // neither clears saved accounts nor logs out. Status 0 calls onSuccess with msg, any other
        // status calls onError with msg, and an unparseable body calls onError with the exception
        // message. The broadcast is still sent for every reply.
        String password = jsonObject.optString("password");

        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("password", password);

        String data = paramsGenerate.getHttpParams("/user/center/edit_pass", 1);

        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, params, true, new OKHttpCallback("修改中...") {
            @Override
            public void onSuccess(String resultStr, Object data) {
                try {
                    JSONObject resultObj = new JSONObject(resultStr);
                    int status = resultObj.optInt("status");
                    String msg = resultObj.optString("msg");
                    if (status == 0){
                        commonCallback.onSuccess(msg);
                    } else {
                        commonCallback.onError(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    commonCallback.onError(e.getMessage());
                }
                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.setPackage(mActivity.getPackageName());
                intent.putExtra("type", "h5_result");
                intent.putExtra("resultStr", resultStr);
                mActivity.sendBroadcast(intent);
            }
            @Override
            public void onFailure(Exception e) {
                commonCallback.onError(e.getMessage());
            }
        });
    }
}

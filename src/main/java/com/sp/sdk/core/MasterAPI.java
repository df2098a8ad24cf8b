/*
 * Keeps the SDK's process-wide state in a single instance: the game's Activity, the server
 * settings, the login screen and its callback, the user, the role data and the last order. init
 * stores the Activity and loads the settings through MainModel.post. login builds a fresh SPLogin
 * and keeps the game's callback for the login flow. Other SDK parts read and reset the public
 * fields, as MainController.logout does. checkAndProcessFirstInstall, getCertificationInfo and
 * ADPush use the Activity that init or login stored.
 */
package com.sp.sdk.core;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.master.StatusCode;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.SPLogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a game calls: init first, with the game's Activity.
 */
public class MasterAPI {
    public static final int PHONE_LOGIN = 2;
    private static final MasterAPI INSTANCE = new MasterAPI();
    /**
     * Copied from the settings by a successful init; it is 0 until then.
     */
    public int mIsIdcardVerify;
    /**
     * Set back to 0 by MainController.logout, which also clears isRealAuth.
     */
    public int loginState;
    public boolean isRealAuth;
    public boolean isHasVoucher;
    private Activity mActivity;
    /**
     * Starts as an empty ConfigInfo, so getters return 0, false or null before a successful init,
     * and a failed init hands back this same object.
     */
    private ConfigInfo mConfigInfo = new ConfigInfo();
    private SPLogin mLoginDialog;
    private SPCallback<LoginResult> mLoginCallback;
    private String mUserName;
    /**
     * Set by a successful certification query; it is 0 before the first one.
     */
    private int mIsHoliday;
    /**
     * Starts empty, so a payment made before setGameData sends {} as game_data.
     */
    private JSONObject mGameData = new JSONObject();
    private PayOrder mPayOrder;

    public static MasterAPI getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the server's ConfigInfo; the callback gets INITURL_SUCCESS with it, or FAIL with the
     * settings kept so far.
     */
    public void init(Activity activity, final SPCallback<ConfigInfo> callback) {
        mActivity = activity;
        ActivityManager.getInstance().setTopActivity(activity);
        // The Activity is stored before the request, so later calls find it even while init is
        // still waiting for the server.
        MainModel.post(activity, "/init", new ParamsGenerate(activity), new OKHttpCallback<ConfigInfo>() {
            @Override
            public void onSuccess(String result, ConfigInfo configInfo) {
                mConfigInfo = configInfo;
                mIsIdcardVerify = configInfo.getIdcardVerify();
                // The settings are stored before the callback runs, so the game can read
                // getConfigInfo inside it.
                callback.onSuccess(StatusCode.INITURL_SUCCESS, configInfo);
            }

            @Override
            public void onFailure(Exception e) {
                // A failure also arrives through onSuccess, and only the FAIL code tells it apart.
                // A game that chains login here, as the example does, goes on either way.
                callback.onSuccess(StatusCode.FAIL, mConfigInfo);
            }
        });
    }

    /**
     * Shows the SDK's login screen; the callback gets the LoginResult once the player is in.
     */
    public void login(Activity activity, SPCallback<LoginResult> callback) {
        mActivity = activity;
        ActivityManager.getInstance().setTopActivity(activity);
        mLoginCallback = callback;
        // Each call makes a new dialog and replaces both the stored dialog and the callback;
        // logout shows whichever dialog was stored last.
        mLoginDialog = new SPLogin(activity);
        mLoginDialog.show();
    }

    /**
     * Asks the server whether the logged-in player is certified and adult (9 not certified, 10 minor,
     * 11 adult), and whether today is a holiday.
     */
    public void getCertificationInfo(final CertificationInfoCallback callback) {
        MainModel.post(mActivity, "/user/certification_info", new ParamsGenerate(mActivity), new OKHttpCallback<JsonObject>() {
            @Override
            public void onSuccess(String result, JsonObject info) {
                // A nonzero status only shows msg as a toast and the callback is not called; a
                // failed request likewise only shows a toast.
                if (info.get("status").getAsInt() != 0) {
                    ToastUtils.toastShort(mActivity, info.get("msg").getAsString());
                    return;
                }
                // Stored before the callback runs, so the callback can already read getIsHoliday.
                mIsHoliday = info.get("is_holiday").getAsInt();
                callback.onResult(info.get("is_adult").getAsInt(), info.get("adult_type").getAsInt(), info.get("msg").getAsString());
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.toastShort(mActivity, e.getMessage());
            }
        });
    }

    /** Marks the first request of this install for the server. */
    public void checkAndProcessFirstInstall(ParamsGenerate params) {
        // The first call on an install sends first_install 1 and stores the flag. Every later call
        // sends 0, so a fresh install gives 1 and then 0.
        boolean first = !XPreferenceUtil.getPreference(mActivity, "installed", false);
        params.put("first_install", first ? 1 : 0);
        if (first) {
            XPreferenceUtil.savePreference(mActivity, "installed", true);
        }
    }

    public void saveAgainRegister() {
        XPreferenceUtil.savePreference(mActivity, "againRegister", true);
    }

    /** Reports a register answer for username; ad and analytics platforms are not joined. */
    public void eventUpRegister(String result, String username) {
        try {
            // The extra becomes {"username": ..., "result": ...}. A JSONException is only logged,
            // and nothing is sent in that case.
            ADPush("register", new JSONObject().put("username", username).put("result", result));
        } catch (JSONException e) {
            LogUtil.e(Constant.TAG, e.toString());
        }
    }

    public void ADPush(String event, JSONObject extra) {
        // Each report uses a new MainModel, which posts the event and extra to /behavior/report.
        new MainModel().behaviorReport(mActivity, event, extra);
    }

    public void setPayOrder(PayOrder payOrder) {
        mPayOrder = payOrder;
    }

    /** The last order the game asked for. */
    public PayOrder getPayOrder() {
        return mPayOrder;
    }

    public ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public SPLogin getLoginDialog() {
        return mLoginDialog;
    }

    public SPCallback<LoginResult> getLoginCallback() {
        return mLoginCallback;
    }

    /** The game's role data (such as role_id, role_level, recharge_amount) that red-packet calls send. */
    public void setGameData(JSONObject gameData) {
        // The object is kept as passed, not copied, so later changes to it appear in the next
        // payment's game_data.
        mGameData = gameData;
    }

    public JSONObject getGameData() {
        return mGameData;
    }

    public int getIsHoliday() {
        return mIsHoliday;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }
}

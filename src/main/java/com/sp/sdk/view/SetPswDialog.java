/*
 * Lets the player set a password after a first login, then finishes that login on the LoginModel
 * that opened the dialog. Skip calls finishLogin at once with true and an empty password. Set
 * sends the trimmed password through resetPassword and finishes only on success, with false and
 * the new password. The dialog cannot be cancelled, so the login is finished only through one of
 * the two buttons.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.plugin.utils.CommonUtils;
import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

/**
 * Offered at a first login on a device: set a password for the account (resetPassword), or skip.
 * Either way the login then finishes on the LoginModel that opened it, which answers its caller.
 */
public class SetPswDialog extends BaseDialog {
    private final Activity mActivity;
    private final LoginUserInfo mUserInfo;
    private final CustomEventCallback mCallback;
    private final LoginModel mLoginModel;
    private EditText mEtPassword;

    public SetPswDialog(Activity activity, LoginModel loginModel, LoginUserInfo userInfo, CustomEventCallback callback) {
        super(activity, false);
        this.mActivity = activity;
        this.mUserInfo = userInfo;
        this.mCallback = callback;
        this.mLoginModel = loginModel;
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_set_psw");
        // Without this, back or an outside tap would close the dialog and finishLogin would not be
        // called.
        setCancelable(false);
    }

    @Override
    protected void findViewById() {
        mEtPassword = findViewById(XResourceUtil.getId(mActivity, "et_new_password"));
    }

    @Override
    protected void setListener() {
        findViewById(XResourceUtil.getId(mActivity, "btn_set_password")).setOnClickListener(this);
        findViewById(XResourceUtil.getId(mActivity, "btn_skip")).setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == XResourceUtil.getId(mActivity, "btn_skip")) {
            dismiss();
            mLoginModel.finishLogin(mUserInfo, true, "", mCallback);
            return;
        }
        final String password = mEtPassword.getText().toString().trim();
        mLoginModel.resetPassword(SPLogin.json("password", password), new SPCommonCallback() {
            @Override
            public void onSuccess(String msg) {
                // The flag is keyed by the account's username, so each account on the device has
                // its own.
                CommonUtils.savePreference(mActivity, mUserInfo.getUser().getUsername(), true);
                dismiss();
                mLoginModel.finishLogin(mUserInfo, false, password, mCallback);
            }

            @Override
            public void onError(String msg) {
                // On failure only a toast is shown; the dialog stays open so the player can retry
                // or skip.
                ToastUtils.toastShort(mActivity, msg);
            }
        });
    }
}

/*
 * Runs the login dialog: tab clicks swap the account and phone pages, and the action buttons turn
 * trimmed field text into a JSON request via json and hand it to a LoginModel, whose results come
 * back through mCallback. Phone login gets the dialog itself as well as the callback. The register
 * link and the quick button close this dialog and open an SPRegister instead. Views are bound in
 * findViewById, so they exist only once the dialog has been shown.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.master.StatusCode;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's login screen: an account tab (name and password) and a phone tab (SMS code), with a link
 * to the register dialog. Its hidden quick button is pressed by the register dialog's 一键注册, after
 * the player's consent.
 */
public class SPLogin extends BaseDialog {
    public TextView mBtnQuickLogin;
    private final Activity mActivity;
    private final LoginModel mLoginModel;
    private EditText mEtUserName;
    private EditText mEtPassword;
    private EditText mEtPhone;
    private EditText mEtCode;
    private View mAccountPage;
    private View mPhonePage;
    /**
     * Handles LoginModel results: a phone-login action closes the dialog, a register action shows
     * nothing, a code-sent action shows a fixed toast, and any other code toasts the message it
     * carries.
     */
    private final CustomEventCallback mCallback = new CustomEventCallback() {
        @Override
        public void onResult(int code, String msg) {
            if (code == StatusCode.USER_PHONE_LOGIN_ACTION) {
                dismiss();
            } else if (code != StatusCode.USER_REGISTER_ACTION) {
                ToastUtils.toastShort(mActivity, code == StatusCode.USER_GET_CODE_ACTION ? "验证码已发送" : msg);
            }
        }
    };

    public SPLogin(Activity activity) {
        super(activity, false);
        this.mActivity = activity;
        this.mLoginModel = new LoginModel(activity);
    }

    /** Shows the screen with the last saved account's name on its account tab. */
    @Override
    public void show() {
        // super.show comes first because on the first show it runs onCreate, which binds
        // mEtUserName; before that the field is null.
        super.show();
        Account account = CommonUtil.getLastLoginAccount();
        if (account != null) {
            mEtUserName.setText(account.getUserName());
        }
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_login");
    }

    @Override
    protected void findViewById() {
        mEtUserName = findViewById(XResourceUtil.getId(mActivity, "et_login_username"));
        mEtPassword = findViewById(XResourceUtil.getId(mActivity, "et_login_password"));
        mEtPhone = findViewById(XResourceUtil.getId(mActivity, "et_login_phone"));
        mEtCode = findViewById(XResourceUtil.getId(mActivity, "et_login_code"));
        mAccountPage = findViewById(XResourceUtil.getId(mActivity, "ll_login_account"));
        mPhonePage = findViewById(XResourceUtil.getId(mActivity, "ll_login_phone"));
        mBtnQuickLogin = findViewById(XResourceUtil.getId(mActivity, "btn_quick_login"));
    }

    @Override
    protected void setListener() {
        // Every id here must name a view in the sp_login layout, since the lookup result is used
        // without a check.
        for (String id : new String[]{"txt_tab_account", "txt_tab_phone", "btn_login", "btn_get_code", "btn_phone_login", "txt_register", "btn_quick_login"}) {
            findViewById(XResourceUtil.getId(mActivity, id)).setOnClickListener(this);
        }
    }

    @Override
    protected void processLogic() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both tabs share one branch: the phone flag makes exactly one of the two pages visible.
        if (id == XResourceUtil.getId(mActivity, "txt_tab_account") || id == XResourceUtil.getId(mActivity, "txt_tab_phone")) {
            boolean phone = id == XResourceUtil.getId(mActivity, "txt_tab_phone");
            mAccountPage.setVisibility(phone ? View.GONE : View.VISIBLE);
            mPhonePage.setVisibility(phone ? View.VISIBLE : View.GONE);
        } else if (id == XResourceUtil.getId(mActivity, "btn_login")) {
            mLoginModel.login(json("username", text(mEtUserName), "password", text(mEtPassword)), new ParamsGenerate(mActivity), mCallback);
        } else if (id == XResourceUtil.getId(mActivity, "btn_get_code")) {
            mLoginModel.getCode(json("phone", text(mEtPhone)), new ParamsGenerate(mActivity), mCallback);
        } else if (id == XResourceUtil.getId(mActivity, "txt_register")) {
            // Both register routes dismiss first, so the login dialog is closed before SPRegister
            // opens; the link hands over mCallback, the quick button the value 1.
            dismiss();
            new SPRegister(mActivity, mCallback).show();
        } else if (id == XResourceUtil.getId(mActivity, "btn_quick_login")) {
            dismiss();
            new SPRegister(mActivity, 1).show();
        } else if (id == XResourceUtil.getId(mActivity, "btn_phone_login")) {
            mLoginModel.phoneLogin(json("username", text(mEtPhone), "captcha", text(mEtCode)), new ParamsGenerate(mActivity), this, mCallback);
        }
    }

    private static String text(EditText editText) {
        // Surrounding whitespace is dropped, so " a " and "a" send the same value, and an empty
        // field sends "".
        return editText.getText().toString().trim();
    }

    /** The request as the SDK's H5 page would send it, answered natively. */
    static JSONObject json(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("method_name", "Native");
            // Arguments go in key, value pairs: json("phone", "138") gives
            // {"method_name":"Native","phone":"138"}; a "method_name" key replaces "Native", and
            // an odd count throws ArrayIndexOutOfBoundsException on the last key.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked so callers in onClick need no try
            // block.
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}

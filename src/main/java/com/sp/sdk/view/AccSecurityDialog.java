/*
 * Builds the certification dialog through BaseDialog's hooks: loadLayout sets sp_acc_security,
 * findViewById binds the two fields, and setListener wires the certify button to onClick. onClick
 * sends the trimmed inputs through LoginModel.bdIDCard and handles the answer in its
 * NativeCallback.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name check: the player's name and ID card go to bdIDCard. Once certified, the account counts
 * as checked on this device, so its next login goes through.
 */
public class AccSecurityDialog extends BaseDialog {
    private final Activity mActivity;
    private final boolean mCancelable;
    private EditText mEtName;
    private EditText mEtIdCard;

    public AccSecurityDialog(Activity activity, boolean cancelable) {
        super(activity, false);
        this.mActivity = activity;
        this.mCancelable = cancelable;
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_acc_security");
        // With false the back key does not close the dialog, and here only a successful answer
        // calls dismiss.
        setCancelable(mCancelable);
    }

    @Override
    protected void findViewById() {
        mEtName = findViewById(XResourceUtil.getId(mActivity, "et_real_name"));
        mEtIdCard = findViewById(XResourceUtil.getId(mActivity, "et_id_card"));
    }

    @Override
    protected void setListener() {
        findViewById(XResourceUtil.getId(mActivity, "btn_certify")).setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
    }

    @Override
    public void onClick(View v) {
        JSONObject json = SPLogin.json("bd_name", mEtName.getText().toString().trim(), "bd_idcard", mEtIdCard.getText().toString().trim());
        new LoginModel(mActivity).bdIDCard(json, new NativeCallback() {
            @Override
            public void onResult(String result) {
                JSONObject answer;
                try {
                    answer = new JSONObject(result);
                } catch (JSONException e) {
                    // An answer that is not JSON is shown as it stands through onError.
                    onError(result);
                    return;
                }
                // The message is toasted whatever the status; only status 0 saves the account and
                // closes the dialog.
                ToastUtils.toastShort(mActivity, answer.optString("msg"));
                if (answer.optInt("status") == 0) {
                    // The name comes from the answer, not the form. An unsaved name is stored with
                    // an empty password, and every name gets type "1". Saving moves the account to
                    // the end of the list, so it becomes the last login account.
                    String username = answer.optString("username");
                    Account account = CommonUtil.getLoginAccount(username);
                    if (account == null) {
                        account = new Account(username, "");
                    }
                    account.setType("1");
                    CommonUtil.saveLoginAccount(account, "cslogin");
                    dismiss();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.toastShort(mActivity, msg);
            }
        });
    }
}

/*
 * Registration dialog: takes a username and password, or generates them, and registers them with
 * the server. Clicks route through onClick: register() masks listed substrings in the name, checks
 * the format, posts the encrypted request and decrypts the reply. On success, registerComplete
 * saves the account, may save a screenshot of the form, then posts a message to mHandler. The
 * Handler runs backLogin, which reopens the login dialog and dismisses this one. processLogic must
 * run before any register or toast call, because it creates mHandler; it also relies on the views
 * bound in findViewById.
 */
package com.sp.sdk.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.master.StatusCode;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册界面
 *
 */
public class SPRegister extends BaseDialog {


    /**
     * Message.what codes for mHandler: success triggers backLogin, error carries a toast string in
     * obj; the error code is also used for the screenshot success toast.
     */
    private final int success = 0x01;
    private final int error = 0x194;
    /**
     * Created once in processLogic and bound to the Looper of the thread that ran it, so the
     * network callback and the screenshot code reach backLogin and toasts through this queue
     * rather than calling them directly.
     */
    private Handler mHandler;
    /**
     * 用户名输入框
     */
    private EditText mEtUserName;
    /**
     * 密码输入框
     */
    private EditText mEtPassword;

    /**
     * 注册
     */
    private TextView mBtnRegister;
    /**
     * 一键注册
     */
    private TextView mBtnQuickRegister;
    /**
     * 注册界面直接退出
     */
    private ImageView mBack;
    private int mIntoType = 0;

    /**
     * Clicking it returns to the login dialog and opens its phone tab.
     */
    private TextView mTxtLoginPhone;
    /**
     * 刚注册成功的账户
     */
    private Account mLastRegisterAccount;
    /**
     * Set only by the second constructor; backLogin reports USER_REGISTER_ACTION through it only
     * when an account was registered in this dialog.
     */
    private CustomEventCallback mCustomEventCallback;
    private Context mContext;
    /**
     * 默认账号注册
     */
    private boolean autoGenerateAcc;
    /**
     * Never assigned or read in the code shown; the privacy gate uses mSpCbPrivacy.
     */
    private CheckBox mCbxJQProtocol;
    /**
     * Must be checked before the register button or quick register will act; the intoType 1
     * auto-register path in processLogic does not consult it.
     */
    private CheckBox mSpCbPrivacy;
    /**
     * Shows the agreement text; findViewById turns its two phrases into clickable coloured spans.
     */
    private CSSTextView mAgreement;

    /**
     * Used with intoType 1 for the auto-generate flow, which fills the fields and registers at
     * once in processLogic.
     */
    public SPRegister(Context context, int intoType) {
        super(context, 1f);
        mIntoType = intoType;
        autoGenerateAcc = (mIntoType == 1);
        this.mContext = context;
        // Autofill exclusion exists from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 26) {
            // 禁止自动填充
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    /**
     * This form keeps mIntoType at 0 and autoGenerateAcc false, so the user types the credentials.
     */
    public SPRegister(Context context, CustomEventCallback customEventCallback) {
        super(context, 1f);
        this.mContext = context;
        this.mCustomEventCallback = customEventCallback;
    }

    /**
     * The register branch is a separate if, so it runs independently of the else-if chain that
     * starts at quick register; each click matches at most one id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == XResourceUtil.getId(mContext, "btn_register_register")) {
            // 点击注册按钮
            if (mSpCbPrivacy.isChecked()) {
                register();
            } else {
                ToastUtils.toastShort(mContext, "请先同意用户协议和隐私协议。");
            }
        }
        // No listener is set on a view with this id in setListener, so the branch only runs if
        // something else sets one.
        if (v.getId() == XResourceUtil.getId(mContext, "btn_custom")) {
            mEtPassword.setText("");
            mEtUserName.setText("");
        }
        // Quick register is allowed only when no account has logged in before; otherwise a toast
        // tells the user they already have one.
        if (v.getId() == XResourceUtil.getId(mContext, "sp_btn_quick_register")) {
            // 一键注册 将直接注册 默认使用与登录相同的号码并显示
            if (CommonUtil.getLastLoginAccount() == null) {
                if (!mSpCbPrivacy.isChecked()) {
                    ToastUtils.toastShort(mContext, "请先同意用户协议和隐私协议。");
                    return;
                }
                // Delegates to the login dialog's quick-login button, then returns to the login
                // dialog without registering here.
                SPLogin loginDialog = MasterAPI.getInstance().getLoginDialog();
                loginDialog.mBtnQuickLogin.performClick();
                backLogin(false);
            } else {
                ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "sp_you_have_account"));
            }
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_login_phone")) {
            //手机快捷登录
            backLogin(false);
            // backLogin has already shown the login dialog, so this click switches it to its phone
            // tab.
            MasterAPI.getInstance().getLoginDialog().findViewById(XResourceUtil.getId(mContext, "txt_tab_phone")).performClick();
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_register_back_login")) {
            // 回到登录界面
            backLogin(false);
        } else if (v.getId() == XResourceUtil.getId(mContext, "check_box")) {
            // CheckBox toggles its own state before this listener runs. Going from hidden to
            // visible happens at once; going from visible to hidden first asks for confirmation.
            if (!isChecked) {
                mEtPassword.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                isChecked = true;
            } else {
                if (isChecked) {
                    // Hiding the password is confirmed because the screenshot saved in
                    // registerComplete shows the form, and a hidden password would not show on it.
                    final MainDialog dialog = new MainDialog(mContext);
                    dialog.setCancelIsGone(true);
                    dialog.setConfirmText("确定");
                    dialog.setCancelText("取消");
                    dialog.setOtherText("取消");
                    dialog.setTipText("隐藏密码将会无法保存您的账户信息到图片中,是否继续?");
                    dialog.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The click has already unchecked the box, so cancelling re-checks it
                            // to match the still-visible password.
                            check_box.setChecked(true);
                        }
                    });
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Only on confirm is the password masked and isChecked cleared; the
                            // box stays unchecked.
                            mEtPassword.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                            isChecked = false;
                        }
                    });
                    dialog.setOnOtherListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Same as cancel: re-check the box and keep the password visible.
                            check_box.setChecked(true);
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    // 标记当前密码是否明文显示
    private boolean isChecked = true;
    /**
     * Shows and toggles password visibility; processLogic checks it at start to match isChecked
     * being true.
     */
    private CheckBox check_box;

    /**
     * Shows the login dialog, reports a completed registration, then dismisses this dialog. It
     * returns early when not on the main thread or when MasterAPI is null; in that case this
     * dialog is not dismissed.
     */
    private void backLogin(boolean out) {
        if (!isOnUiThread()) {
            LogUtil.e(Constant.TAG, "Not on UI thread, cannot proceed.");
            return;
        }

        MasterAPI instance = MasterAPI.getInstance();
        if (instance == null) {
            LogUtil.e(Constant.TAG, "MasterAPI instance is null.");
            return;
        }

        final SPLogin loginDialog = instance.getLoginDialog();
        if (loginDialog != null) {
            // Already on the UI thread, so runOnUiThread runs show() at once, before this dialog
            // is dismissed below.
            ActivityManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginDialog.show();
                    LogUtil.i(Constant.TAG, "显示登录对话框");
                }
            });
        } else {
            LogUtil.e(Constant.TAG, "登录对话框为空");
        }

        // Both must be non-null: the callback comes only from the second constructor, and the
        // account is set only by registerComplete. Closing without registering fires nothing.
        if (mCustomEventCallback != null && mLastRegisterAccount != null) {
            mCustomEventCallback.onResult(StatusCode.USER_REGISTER_ACTION, "注册成功");
        }
        // A dismiss failure is logged and swallowed so the login dialog stays up.
        try {
            this.dismiss();
        } catch (Exception e) {
            LogUtil.e(Constant.TAG, "Error while dismissing current dialog.");
        }
    }

// 辅助方法，检查当前是否在UI线程中
    private boolean isOnUiThread() {
        // Compares thread identity with the main Looper's thread; backLogin uses this as its gate.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Runs on the main thread from a click, the editor action or processLogic, and returns at
     * once; the result arrives in the OkHttp callback.
     */
    private void register() {
        // 去除空格后获取用户名
        final String rawUserName = mEtUserName.getText().toString().trim();
        // rawUserName keeps the trimmed input; this copy is rewritten by the replacements below.
        String username = rawUserName;
        // Each replace swaps every occurrence, case-sensitively and in this order, for asterisks.
        // For example, "bigsexy" becomes "big***y".
        username = username.replace("fuck", "****");
        username = username.replace("AIDS", "****");
        username = username.replace("aids", "****");
        username = username.replace("Aids", "****");
        username = username.replace("DICK", "****");
        username = username.replace("dick", "****");
        username = username.replace("Dick", "****");
        username = username.replace("penis", "****");
        username = username.replace("sex", "***");
        username = username.replace("SM", "**");
        username = username.replace("urban", "*****");
        username = username.replace("cao", "***");
        username = username.replace("TMD", "***");
        username = username.replace("urban-rivals", "****");
        username = username.replace("rivals", "****");
        username = username.replace("UR", "**");
        username = username.replace("ur", "**");
        username = username.replace("bt", "**");
        username = username.replace("butthead", "****");
        username = username.replace("butthole", "****");
        username = username.replace("cctv", "****");
        username = username.replace("CCTV", "****");
        username = username.replace("@sshole", "****");
        username = username.replace("a$$hole", "****");
        username = username.replace("a$shole", "****");
        username = username.replace("Admin", "****");
        username = username.replace("as$hole", "****");
        username = username.replace("ASS", "**");
        username = username.replace("asshole", "****");
        username = username.replace("bastard", "****");
        username = username.replace("bbscity", "****");
        username = username.replace("beijingspring", "****");
        username = username.replace("bignews", "****");
        username = username.replace("bitch", "****");
        username = username.replace("Bitch", "****");
        username = username.replace("bjzc", "****");
        username = username.replace("boxun", "****");
        username = username.replace("chengmingmag", "****");
        username = username.replace("chinesenewsweek", "****");
        username = username.replace("cunt", "****");
        username = username.replace("dajiyuan", "****");
        username = username.replace("damm", "****");
        username = username.replace("damn", "****");
        username = username.replace("dick", "****");
        username = username.replace("Dick", "****");
        username = username.replace("DICK", "****");
        username = username.replace("epochtimes", "****");
        username = username.replace("F.L.G", "***");
        username = username.replace("falun", "****");
        username = username.replace("fawanghuihui", "****");
        username = username.replace("fgmtv", "****");
        username = username.replace("flg", "***");
        username = username.replace("FLG", "***");
        username = username.replace("fofg", "****");
        username = username.replace("fosaon", "****");
        username = username.replace("fu(", "***");
        username = username.replace("fuc", "***");
        username = username.replace("Fuck", "****");
        username = username.replace("FUCK", "****");
        username = username.replace("FUCKYOU", "****");
        username = username.replace("fuckyou", "****");
        username = username.replace("fuk", "***");
        username = username.replace(",fv(", "**");
        username = username.replace("fvc", "***");
        username = username.replace("gamemaster", "****");
        username = username.replace("GAMEMASTER", "****");
        username = username.replace("gameMASTER", "****");
        username = username.replace("GAMEmaster", "****");
        username = username.replace("ＧＡＭＥ　ｍａｓｔｅｒ", "****");
        username = username.replace("ｇａｍｅ　ＭＡＳＴＥＲ", "****");
        username = username.replace("ＧＡＭＥ　ＭＡＳＴＥＲ", "****");
        username = username.replace("ｇａｍｅ　ｍａｓｔｅｒ", "****");
        username = username.replace("GameMaste", "****");
        username = username.replace("GameMaster", "****");
        username = username.replace("GAMEMASTER", "****");
        username = username.replace("gc365", "****");
        username = username.replace("globalrescue", "****");
        username = username.replace("Gm", "**");
        username = username.replace("gM", "**");
        username = username.replace("gm", "**");
        username = username.replace("minghui", "****");
        username = username.replace("mingpaonews", "****");
        username = username.replace("minhui", "****");
        username = username.replace("NMD", "**");
        username = username.replace("NND", "***");
        username = username.replace("nnd", "***");
        username = username.replace("on9", "***");
        username = username.replace("ON9", "***");
        username = username.replace("orgasmus", "****");
        username = username.replace("T.M.D", "****");
        username = username.replace("JB", "**");
        username = username.replace("jb", "**");
        username = username.replace("peacehall", "****");
        username = username.replace("penis", "****");
        username = username.replace("phuc", "****");
        username = username.replace("piss", "****");
        username = username.replace("PUSSY", "****");
        username = username.replace("pussy", "****");
        username = username.replace("renminbao", "****");
        username = username.replace("ri", "**");
        username = username.replace("SB", "**");
        username = username.replace("sb", "**");
        username = username.replace("screw", "****");
        username = username.replace("secretchina", "****");
        username = username.replace("sega", "****");
        username = username.replace("sex", "****");
        username = username.replace("sf", "****");
        username = username.replace("sh!t", "****");
        username = username.replace("shengda", "****");
        username = username.replace("SHIT", "****");
        username = username.replace("shit", "****");
        username = username.replace("shyt", "****");
        username = username.replace("SM", "**");
        username = username.replace("snatch", "****");
        username = username.replace("soundofhope", "****");
        username = username.replace("SUCK", "****");
        username = username.replace("suck", "****");
        username = username.replace("Suck", "****");
        username = username.replace("TMD", "****");
        username = username.replace("tmd", "***");
        username = username.replace("TNND", "****");
        username = username.replace("tnnd", "****");
        username = username.replace("WG", "**");
        username = username.replace("wg", "**");
        username = username.replace("WG", "**");
        username = username.replace("Wg", "**");
        username = username.replace("wG", "**");
        username = username.replace("wg", "**");
        username = username.replace("xinguangming", "****");
        username = username.replace("xinsheng", "****");
        username = username.replace("yuanming", "****");
        username = username.replace("zhengjian", "****");
        username = username.replace("zhengqing", "****");
        username = username.replace("zhengwunet", "****");
        username = username.replace("zhongguohun", "****");
        username = username.replace("j8","**");
        username = username.replace("NPC","***");
        System.out.println(username);
        // The masked name is written back into the field, so the user sees what was masked.
        mEtUserName.setText(username);

        // 去除空格后获取密码
        final String password = mEtPassword.getText().toString().trim();

        // 检查用户名密码格式
        if (!CommonUtil.checkFormat(mContext, username, password)) {
            return;
        }
        ParamsGenerate params = new ParamsGenerate(mContext);
        // The request carries rawUserName, the trimmed input before masking, not the value just
        // checked and shown.
        params.put("username", rawUserName);
        params.put("password", password);
        // ParamsGenerate builds the encoded payload for the "/register" path; it is sent as the
        // single form field "data".
        String data = params.getHttpParams("/register", 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", data);
        String requestUrl = params.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mContext).post(requestUrl, httpParams, new OKHttpCallback(mContext.getString(XResourceUtil.getStringId(mContext, "register"))) {

            @Override
            public void onSuccess(String result, Object extParams) {
                try {

                    //解析http请求返回的数据
                    JSONArray jsonArray = new JSONArray(result);
                    String iv = jsonArray.optString(0);
                    String cipher = jsonArray.optString(1);
                    String sourceStr = AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), cipher, iv);

                    JSONObject object = new JSONObject(sourceStr);
                    String message = object.optString("msg");
                    //正常返回为0
                    int status = object.optInt("status");
                    // Only status 0 counts as success. registerComplete runs here on the
                    // callback's thread and hands off to mHandler for the UI steps.
                    if (status == 0) {
                        registerComplete(null, rawUserName, password);
                        XPreferenceUtil.savePreference(mContext, "againRegister", true);
                    } else {
                        ToastUtils.toastLong(mContext, message);
                    }

                    // Reported whenever decryption and parsing succeed, whether the status was 0
                    // or not.
                    MasterAPI.getInstance().eventUpRegister(sourceStr, rawUserName);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.toastLong(mContext, e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                ToastUtils.toastLong(mContext, e.getMessage());
            }
        });
    }

    /**
     * 注册成功后回调通知
     *
     * @param userName
     */
    private void registerComplete(LoginResult loginResult, final String userName, String password) {
        /***保存传递到下一个对话框***/
        if (mIntoType == 1) {
            CommonUtil.saveLoginAccount(mContext, userName, "*******", "csregister");
        } else {
            CommonUtil.saveLoginAccount(mContext, userName, password, "csregister");

            //保存图片
            if (Build.VERSION.SDK_INT >= 29) {
                addPictureToAlbum(userName);
            } else {
                saveAccountPic(userName);
            }

        }
        // Reloads the stored entry so its type can be set to "1" and it can be saved again under
        // "cslogin".
        mLastRegisterAccount = CommonUtil.getLoginAccount(userName);
        if (null != mLastRegisterAccount) {
            mLastRegisterAccount.setType("1");
            CommonUtil.saveLoginAccount(mLastRegisterAccount, "cslogin");
        }
        LogUtil.d(Constant.TAG, "registerComplete: 开始回调注册成功通知");
        // Sent after the screenshot step, so any toast that step queued runs first and backLogin
        // comes last.
        mHandler.sendEmptyMessage(success);

    }

    /**
     * Binds views by resource name through XResourceUtil, since ids are looked up at runtime. The
     * other lifecycle methods need these fields.
     */
    @Override
    protected void findViewById() {
        mEtUserName = findViewById(XResourceUtil.getId(mContext, "et_register_username"));
        mEtPassword = findViewById(XResourceUtil.getId(mContext, "et_register_password"));
        mBtnRegister = findViewById(XResourceUtil.getId(mContext, "btn_register_register"));
        mBtnQuickRegister = findViewById(XResourceUtil.getId(mContext, "sp_btn_quick_register"));
        mTxtLoginPhone = findViewById(XResourceUtil.getId(mContext, "txt_login_phone"));
        mBack = findViewById(XResourceUtil.getId(mContext, "txt_register_back_login"));
        mAgreement = findViewById(XResourceUtil.getId(mContext, "txt_user_agreement"));
        // A fully transparent highlight, so tapping a span leaves no coloured background.
        mAgreement.setHighlightColor(Color.parseColor("#00000000"));
        // Together with disabling long click, this blocks the text-selection menu, so copy and
        // paste are unavailable in both fields.
        mEtUserName.setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        mEtPassword.setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        mEtUserName.setLongClickable(false);
        mEtPassword.setLongClickable(false);
        // Both spans open a WebView; an empty configured URL falls back to the same BASE_URL +
        // CUSTOMER_AGREEMENT page.
        mAgreement.setTextArrColor("用户协议", Color.parseColor("#E4200B"), new CSSTextView.OnClickSpan() {
            @Override
            public void onClick(String s) {
                String url = MasterAPI.getInstance().getConfigInfo().getUserProtocolUrl();
                if (TextUtils.isEmpty(url)) {
                    url = Constant.BASE_URL + Constant.CUSTOMER_AGREEMENT;
                }
                XCommUtil.startWebViewActivity(mContext, "", url, "spsdk", false, null, false);

            }
        });
        mAgreement.setTextArrColor("隐私协议", Color.parseColor("#E4200B"), new CSSTextView.OnClickSpan() {
            @Override
            public void onClick(String s) {
                String url = MasterAPI.getInstance().getConfigInfo().getPrivacyProtocolUrl();
                if (TextUtils.isEmpty(url)) {
                    url = Constant.BASE_URL + Constant.CUSTOMER_AGREEMENT;
                }
                XCommUtil.startWebViewActivity(mContext, "", url, "spsdk", false, null, false);
            }
        });
        check_box = findViewById(XResourceUtil.getId(mContext, "check_box"));
        mSpCbPrivacy = findViewById(XResourceUtil.getId(mContext, "sp_cb_privacy"));
    }

    /**
     * Returning false from onCreateActionMode cancels the selection action mode before any menu
     * appears; the other callbacks never do any work.
     */
    private class ActionModeCallbackInterceptor implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    // 使用正则表达式判断该字符串是否为数字
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }


    @Override
    protected void processLogic() {
        // Creates mHandler only once per dialog instance, even if processLogic runs again.
        synchronized (this) {
            if (mHandler == null) {
                // The no-argument Handler uses the current thread's Looper, so processLogic must
                // run on a Looper thread, normally the main one, for backLogin's UI-thread check
                // to pass.
                mHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        try {
                            switch (msg.what) {
                                case success:
                                    LogUtil.d(Constant.TAG, "registerComplete: 回调注册成功通知");
                                    backLogin(false);
                                    break;
                                case error:
                                // A message without obj reaches the else branch, where getClass()
                                // throws; the outer catch logs that.
                                if (msg.obj instanceof String) {
                                    ToastUtils.clientToastLong(mContext, (String) msg.obj);
                                } else {
                                    LogUtil.d(Constant.TAG, "不支持的消息类型：" + msg.obj.getClass().getName());
                                }
                                break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            LogUtil.e(Constant.TAG, "处理消息异常：" + e);
                        }

                    }
                };
            }
        }

        // Runs only for intoType 1. The device id becomes the username when available; otherwise a
        // random number is used.
        if (autoGenerateAcc) {
            //判断是否可以读取设备信息
            String imei = XDeviceManager.getInstance().getImei(mContext);
            if (TextUtils.isEmpty(imei)) {
                int limitcount = 1000000000;
                // Math.random() is in [0,1), so rand is 0 to 999999999; a draw of 0.5 gives
                // 500000000.
                int rand = (int) (Math.random() * limitcount);
                //当账号生成的密码就使用默认生成的
                mEtUserName.setText(rand + "");
                // 六位随机密码，范围 100000 ~ 999999
                int multiRand = new SecureRandom().nextInt(900000) + 100000;
                mEtPassword.setText(multiRand + "");
            } else {
                mEtUserName.setText(imei);
                // 六位随机密码，范围 100000 ~ 999999
                int multiRand = new SecureRandom().nextInt(900000) + 100000;
                mEtPassword.setText(multiRand + "");
            }
        }

        // Starts with the password visible and the box checked, matching isChecked's initial true,
        // so the screenshot can include the password.
        mEtPassword.setTransformationMethod(HideReturnsTransformationMethod
                .getInstance());
        check_box.setChecked(true);

        // Auto-registers with the values just filled in. This needs mHandler, which is created
        // above in this method.
        if (mIntoType == 1) {
            register();
        }
    }

    @Override
    protected void setListener() {
        mBtnRegister.setOnClickListener(this);
        mTxtLoginPhone.setOnClickListener(this);
        check_box.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mBtnQuickRegister.setOnClickListener(this);
        // Send, Done or an Enter key-down acts like the register button, including the privacy
        // check. Returning false lets the IME handle the action too.
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || ((null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    onClick(mBtnRegister);
                }
                return false;
            }
        });

    }

    /**
     * Pre-API-29 path. It draws the register_root view onto a screen-sized bitmap and writes it as
     * sp_<name>_<yyyyMMddHHmmss>.png at the external storage root. Every outcome is reported
     * through showToast, not thrown.
     */
    private void saveAccountPic(String userName) {
        try {
            WindowManager windowManager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            @SuppressWarnings("deprecation")
            int width = windowManager.getDefaultDisplay().getWidth();
            @SuppressWarnings("deprecation")
            int height = windowManager.getDefaultDisplay().getHeight();
            String path;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/sp_" + userName + "_" + format.format(curDate) + ".png";
            View view = findViewById(XResourceUtil.getId(mContext, "register_root"));
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // draw renders the view in its current state, including a visible password; the rest
            // of the screen-sized bitmap stays transparent.
            view.draw(canvas);
            File file = new File(path);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showToast("保存失败！无法找到该路径,请确认手机中是否有插入SD卡!");
                return;
            }
            // PNG is lossless, so the quality argument 100 has no effect.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                showToast("注册成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!");
            } else {
                showToast("保存失败！请在设置里面检查是否允许本游戏获取存储权限!");
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("保存失败！无法找到该路径,请确认手机中是否有插入SD卡!");
        }
    }



    /**
     * Only "/" is replaced; for example, "a/b" becomes "a_b". It is used for the MediaStore
     * display name.
     */
    private String sanitizeUsername(String userName) {
        // 移除用户名中的非法字符，比如斜杠
        return userName.replace("/", "_");
    }

    /**
     * try-with-resources closes the stream even when compress fails. A false return becomes an
     * IOException so the caller can roll back the inserted row.
     */
    private void saveBitmapToUri(Bitmap bitmap, Uri uri) throws IOException {
        try (OutputStream out = mContext.getContentResolver().openOutputStream(uri)) {
            final int quality = 75;
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, quality, out)) {
                throw new IOException("Failed to compress bitmap.");
            }
            out.flush();
        }
    }

    /**
     * API 29+ path. The MediaStore row is inserted first to get a Uri, and the bitmap is streamed
     * into it.
     */
    private void addPictureToAlbum(String userName) {
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = null;
        try {
            WindowManager windowManager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            @SuppressWarnings("deprecation")
            int width = windowManager.getDefaultDisplay().getWidth();
            @SuppressWarnings("deprecation")
            int height = windowManager.getDefaultDisplay().getHeight();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            ContentValues values = new ContentValues();
            // The name carries a yyyyMMddHHmmss timestamp, so repeated registrations with the same
            // name do not collide.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "/sp_" + sanitizeUsername(userName) + "_" + format.format(curDate));
            values.put(MediaStore.Images.Media.DESCRIPTION, "账号");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IllegalStateException("Failed to insert new image into MediaStore.");
            }
            View view = findViewById(XResourceUtil.getId(mContext, "register_root"));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            saveBitmapToUri(bitmap, uri);
            showToast("注册成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure after the insert deletes the row, so no empty image entry is left in the
            // gallery.
            if (uri != null) {
                contentResolver.delete(uri, null, null);
            }
            showToast("保存失败！请在设置里面检查是否允许本游戏获取存储权限!");
        }
    }



    /**
     * Every toast from the screenshot code goes through mHandler, whatever thread called it;
     * mHandler must already exist, or this throws.
     */
    private void showToast(String msg) {
        Message message = new Message();
        message.obj = msg;
        message.what = error;
        mHandler.sendMessage(message);
    }

    @Override
    protected void loadLayout() {
        // The layout is looked up by the name "sp_register" at runtime.
        setContentView(XResourceUtil.getLayoutId(mContext, "sp_register"));
    }

    @Override
    public void onBackPressed() {
        // backLogin dismisses this dialog and shows login before the default back handling runs.
        backLogin(false);
        super.onBackPressed();
    }
}

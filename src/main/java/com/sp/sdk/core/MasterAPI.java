package com.sp.sdk.core;

import android.app.Activity;

import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.master.StatusCode;
import com.sp.sdk.utils.ActivityManager;

/**
 * What a game calls: init first, with the game's Activity.
 */
public class MasterAPI {
    private static final MasterAPI INSTANCE = new MasterAPI();
    public int mIsIdcardVerify;
    private Activity mActivity;
    private ConfigInfo mConfigInfo = new ConfigInfo();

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
        post("/init", new ParamsGenerate(activity), new OKHttpCallback<ConfigInfo>() {
            @Override
            public void onSuccess(String result, ConfigInfo configInfo) {
                mConfigInfo = configInfo;
                mIsIdcardVerify = configInfo.getIdcardVerify();
                callback.onSuccess(StatusCode.INITURL_SUCCESS, configInfo);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onSuccess(StatusCode.FAIL, mConfigInfo);
            }
        });
    }

    private void post(String path, ParamsGenerate params, OKHttpCallback callback) {
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params.getHttpParams(path, 1));
        OkHttp.getInstance(mActivity).post(params.getPrefixURL(Constant.BASE_URL), httpParams, true, callback);
    }

    public ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }

    public Activity getActivity() {
        return mActivity;
    }
}

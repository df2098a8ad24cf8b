package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.sp.sdk.core.callback.DetailCallback;
import com.sp.sdk.core.callback.ReceiveCallback;
import com.sp.sdk.core.callback.RewardCallback;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.RepackBean;
import com.sp.sdk.entity.RepackDetailedBean;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.ToastUtils;

import org.json.JSONObject;

/**
 * The SDK's server calls outside the account: red packets.
 */
public class MainModel {

    /** Posts params to path through the wire format; the answer comes decrypted. */
    public static void post(Context context, String path, ParamsGenerate params, OKHttpCallback callback) {
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params.getHttpParams(path, 1));
        OkHttp.getInstance(context).post(params.getPrefixURL(Constant.BASE_URL), httpParams, true, callback);
    }

    private static ParamsGenerate gameParams(Context context, JSONObject gameData) {
        ParamsGenerate params = new ParamsGenerate(context);
        params.put("game_data", gameData);
        return params;
    }

    public void rewardConfig(final Activity activity, JSONObject gameData, final RewardCallback callback) {
        post(activity, "/reward/config", gameParams(activity, gameData), new OKHttpCallback<RepackBean>() {
            @Override
            public void onSuccess(String result, RepackBean data) {
                callback.onResult(data);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.toastShort(activity, e.getMessage());
            }
        });
    }

    public void rewardDetail(final Activity activity, JSONObject gameData, final DetailCallback callback) {
        post(activity, "/reward/detail", gameParams(activity, gameData), new OKHttpCallback<RepackDetailedBean>() {
            @Override
            public void onSuccess(String result, RepackDetailedBean data) {
                callback.onResult(data);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.toastShort(activity, e.getMessage());
            }
        });
    }

    /** type 1 claims a level reward (day, level), type 2 a recharge reward (money). */
    public void rewardReceive(final Activity activity, JSONObject gameData, int type, String day, String level,
                              String money, String amount, final ReceiveCallback callback) {
        ParamsGenerate params = gameParams(activity, gameData);
        params.put("type", type);
        params.put("day", day);
        params.put("level", level);
        params.put("money", money);
        params.put("amount", amount);
        post(activity, "/reward/receive", params, new OKHttpCallback() {
            @Override
            public void onSuccess(String result, Object data) {
                callback.onResult(result);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.toastShort(activity, e.getMessage());
            }
        });
    }
}

/*
 * Drives the SDK as a game would: init runs in onCreate, login runs inside init's callback, and
 * the role data is set inside login's callback. Each answer is printed and added to printed, which
 * the launcher test counts to follow the progress.
 */
package com.sp.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A game's part: it starts the SDK, then logs the player in, and prints what comes back. */
public class ExampleGameActivity extends Activity {
    /**
     * Read by ExampleLauncher, which waits for one entry after init and two after login.
     */
    final List<String> printed = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MasterAPI.getInstance().init(this, new SPCallback<ConfigInfo>() {
            @Override
            public void onSuccess(int code, ConfigInfo configInfo) {
                print("init " + code + ": " + new Gson().toJson(configInfo));
                // Init's callback also fires with a FAIL code, so login starts whether or not init
                // reached the server.
                MasterAPI.getInstance().login(ExampleGameActivity.this, new SPCallback<LoginResult>() {
                    @Override
                    public void onSuccess(int code, LoginResult result) {
                        print("login " + code + ": " + new Gson().toJson(result));
                        // Set only once login has answered, so later red-packet and pay calls send
                        // this role.
                        MasterAPI.getInstance().setGameData(roleData());
                    }
                });
            }
        });
    }

    /** The role's data that the SDK's red-packet calls send. */
    private static JSONObject roleData() {
        try {
            // put throws its checked JSONException only for a null name or a non-finite number,
            // and neither occurs here, so it is rethrown unchecked.
            return new JSONObject().put("role_id", "1001").put("role_level", 12).put("recharge_amount", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void print(String line) {
        System.out.println(line);
        printed.add(line);
    }
}

/*
 * Shared setup for SDK tests: each test starts a StubServer, points Constant.BASE_URL at it,
 * initialises MasterAPI on a Robolectric activity and opens the login flow, whose result lands in
 * loginResult. Subclasses call init again after changing the server config, and call signIn to get
 * a logged-in account.
 */
package com.sp.sdk;

import android.app.Activity;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK as a game starts it, against the server stand-in: init, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected StubServer server;
    protected Activity activity;
    protected LoginResult loginResult;

    @Before
    public void startSdk() throws Exception {
        server = new StubServer();
        Constant.BASE_URL = server.start();
        // Clearing the static session keeps one test's login from carrying into the next.
        Constant.sessionId = "";
        activity = Robolectric.setupActivity(Activity.class);
        init();
        MasterAPI.getInstance().login(activity, (c, result) -> loginResult = result);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    protected void init() throws Exception {
        // A one-element array lets the lambda write the code; zero means init has not answered.
        int[] done = {0};
        MasterAPI.getInstance().init(activity, (c, config) -> done[0] = c);
        Wait.until(() -> done[0] != 0);
    }

    /** A request as the SDK's H5 page sends it, answered natively. */
    public static JSONObject json(String... keysAndValues) throws Exception {
        // Mirrors SPLogin.json, but lets JSONException escape to the test.
        JSONObject json = new JSONObject().put("method_name", "Native");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    /** Registers name (password pass123) and logs it in. */
    protected void signIn(String name) throws Exception {
        int[] code = {0};
        LoginModel model = new LoginModel(activity);
        model.register(json("username", name, "password", "pass123"), new ParamsGenerate(activity), (c, m) -> code[0] = c);
        // Waits for 1001, the code register answers, before logging in, then for 1002, the login
        // code.
        Wait.until(() -> code[0] == 1001);
        model.login(json("username", name, "password", "pass123"), new ParamsGenerate(activity), (c, m) -> code[0] = c);
        Wait.until(() -> code[0] == 1002);
    }
}

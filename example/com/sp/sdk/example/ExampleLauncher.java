/*
 * Configures StubServer, points the SDK at it and starts the game. It then clicks through the
 * login screen, using Wait.until to poll for each asynchronous step, from the printed count to the
 * SMS code the stub recorded.
 */
package com.sp.sdk.example;

import android.app.Dialog;
import android.widget.EditText;

import com.sp.sdk.R;
import com.sp.sdk.Wait;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example game under Robolectric against the server stand-in on this machine, and plays
 * the player's part: an SMS login on the SDK's login screen, skipping the offered password.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
    private static final String PHONE = "13800000000";

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        // Turns off the ID-card check and sets adultVerifySkip to -1 in the settings the stub
        // serves.
        server.config.put("idcardVerify", 0).put("adultVerifySkip", -1);
        // Must happen before the activity starts, because onCreate posts /init to BASE_URL at
        // once.
        Constant.BASE_URL = server.start();
        final ExampleGameActivity game = Robolectric.setupActivity(ExampleGameActivity.class);
        // The count reaches 1 in the same callback that opens the login screen, so that screen is
        // the latest dialog from then on.
        Wait.until(() -> game.printed.size() == 1);
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.txt_tab_phone).performClick();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(PHONE);
        login.findViewById(R.id.btn_get_code).performClick();
        // The stub keeps the code it sent for each phone, and the test types that code instead of
        // reading an SMS.
        Wait.until(() -> server.sms.containsKey(PHONE));
        ((EditText) login.findViewById(R.id.et_login_code)).setText(server.sms.get(PHONE));
        login.findViewById(R.id.btn_phone_login).performClick();
        // A successful login opens another dialog, and its skip button declines the offered
        // password.
        Wait.until(() -> ShadowDialog.getLatestDialog() != login);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_skip).performClick();
        Wait.until(() -> game.printed.size() == 2);
        server.stop();
    }
}

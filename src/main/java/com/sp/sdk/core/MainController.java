/*
 * Holds account actions that change MasterAPI's shared state; one instance serves the whole
 * process.
 */
package com.sp.sdk.core;

import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.XPreferenceUtil;

public class MainController {
    private static final MainController INSTANCE = new MainController();

    public static MainController getInstance() {
        return INSTANCE;
    }

    /**
     * Ends the session (the stored one and MasterAPI's user state) and shows the login again.
     */
    public void logout() {
        MasterAPI api = MasterAPI.getInstance();
        // The session is emptied both in memory and in the stored preference; the preference write
        // uses the Activity that init or login stored.
        Constant.sessionId = "";
        XPreferenceUtil.savePreference(api.getActivity(), "sessionId", "");
        api.setUserName(null);
        api.loginState = 0;
        api.isRealAuth = false;
        // If login was never called, no dialog is stored and nothing is shown.
        if (api.getLoginDialog() != null) {
            api.getLoginDialog().show();
        }
    }
}

/*
 * Gson fills these private fields by name from the /init answer, so each name must match the
 * server's JSON key, and a missing key leaves 0, false or null. There are only getters, because
 * the values come from the server alone. The start and end times stay strings as sent.
 */
package com.sp.sdk.entity;

/**
 * The server's settings for this game, loaded by MasterAPI's init.
 */
public class ConfigInfo {
    private int adultVerifySkip;
    private boolean antiAddictionReportMock;
    private int antiAddiction;
    private int idcardVerify;
    private String loginVerifyStart;
    private String loginVerifyEnd;
    private String userProtocolUrl;
    private String privacyProtocolUrl;

    public int getAdultVerifySkip() {
        return adultVerifySkip;
    }

    public boolean getAntiAddictionReportMock() {
        return antiAddictionReportMock;
    }

    public int getAntiAddiction() {
        return antiAddiction;
    }

    public int getIdcardVerify() {
        return idcardVerify;
    }

    public String getLoginVerifyStart() {
        return loginVerifyStart;
    }

    public String getLoginVerifyEnd() {
        return loginVerifyEnd;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public String getPrivacyProtocolUrl() {
        return privacyProtocolUrl;
    }
}

/*
 * Mutable static settings that request and socket code read on each call, so a change applies from
 * the next request on.
 */
package com.sp.sdk.logic;

/**
 * The SDK's addresses and shared values. BASE_URL and WEBSOCKET_URL are settings: the host app points
 * them at its server before calling MasterAPI; no address is built in.
 */
public class Constant {
    public static final String TAG = "SPSDK";
    public static String BASE_URL = "";
    public static String WEBSOCKET_URL = "";
    public static String WEBSOCKET_URLDATA = "/websocket";
    public static String CUSTOMER_AGREEMENT = "/agreement";
    /**
     * Read by every request's parameters and emptied by MainController.logout.
     */
    public static String sessionId = "";
}

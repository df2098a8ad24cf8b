/*
 * Reads the id from the device_imei preference, and generates and saves one only when that is
 * empty.
 */
package com.sp.sdk.utils;

import android.content.Context;

import java.security.SecureRandom;

/**
 * The device's id: apps can no longer read the IMEI, so a 15-digit id is made once and kept.
 */
public class XDeviceManager {
    private static final XDeviceManager INSTANCE = new XDeviceManager();

    public static XDeviceManager getInstance() {
        return INSTANCE;
    }

    public String getImei(Context context) {
        String imei = XPreferenceUtil.getPreference(context, "device_imei", "");
        if (imei.isEmpty()) {
            // nextDouble lies in [0, 1), so the sum starts at 100000000000000 and stays below
            // 1000000000000000: always 15 digits.
            imei = String.valueOf(100000000000000L + (long) (new SecureRandom().nextDouble() * 899999999999999L));
            XPreferenceUtil.savePreference(context, "device_imei", imei);
        }
        return imei;
    }
}

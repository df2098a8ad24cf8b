/*
 * Collects one request's parameters in a JSONObject and turns them into the wire form. The
 * constructor adds the device id, and callers then add their own fields with put. getHttpParams
 * adds the path, version and current session just before encrypting, so it has to be called last.
 */
package com.sp.sdk.entity;

import android.content.Context;

import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.XDeviceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Builds a request's encrypted "data" field: the parameters, the device, the path and the session, as JSON
 * encrypted with ENCRYPT_KEY and a fresh iv, sent as the JSON array [iv, cipher].
 */
public class ParamsGenerate {
    public static final String ENCRYPT_KEY = "sp_sdk_aes_key16";
    private static final String IV_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private final JSONObject mParams = new JSONObject();

    public ParamsGenerate(Context context) {
        put("device_imei", XDeviceManager.getInstance().getImei(context));
    }

    public static String getEncryptKey() {
        return ENCRYPT_KEY;
    }

    /**
     * Draws 16 characters from a 36-character alphabet with SecureRandom; as ASCII that is 16
     * bytes, one AES block.
     */
    public static String newIv() {
        SecureRandom random = new SecureRandom();
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            iv.append(IV_CHARS.charAt(random.nextInt(IV_CHARS.length())));
        }
        return iv.toString();
    }

    /**
     * A JSONException, raised for a null name or a non-finite number, becomes an unchecked
     * exception carrying the key. A null value removes the key instead of storing it.
     */
    public void put(String key, Object value) {
        try {
            mParams.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    public String getHttpParams(String path, int version) {
        put("path", path);
        put("version", version);
        // The session is read at call time, so a session set after construction is still sent.
        // Calling again overwrites these three keys and uses a new iv.
        put("session_id", Constant.sessionId);
        String iv = newIv();
        return new JSONArray().put(iv).put(AESEncryptor.encrypt(ENCRYPT_KEY, iv, mParams.toString())).toString();
    }

    public String getPrefixURL(String baseUrl) {
        return baseUrl;
    }
}

/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, taking the key and iv as UTF-8 text.
 * Both public methods share run, which wraps every cipher error, such as a key or iv of the wrong
 * length, in IllegalArgumentException.
 */
package com.sp.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC of the wire format: the key and iv are 16-character strings, the cipher text is Base64.
 */
public class AESEncryptor {

    public static String encrypt(String key, String iv, String text) {
        // A null text is encrypted as empty, which pads to one 16-byte block, giving 24 Base64
        // characters.
        byte[] out = run(Cipher.ENCRYPT_MODE, key, iv, (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * The cipher text comes second here and the iv last.
     */
    public static String decrypt(String key, String text, String iv) {
        return new String(run(Cipher.DECRYPT_MODE, key, iv, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, String key, String iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES failed", e);
        }
    }
}

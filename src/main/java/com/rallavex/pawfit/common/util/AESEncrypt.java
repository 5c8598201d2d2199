/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode without padding, carrying the ciphertext
 * as unwrapped Base64, and computes Base64 HMACs. encrypt and decrypt both build their key through
 * createKey, which right-pads short keys with "0" characters to 32, so both sides must use the
 * same key string. A failure in either direction is logged and becomes a null return rather than
 * an exception.
 */
package com.rallavex.pawfit.common.util;

import android.util.Base64;

import com.rallavex.base.utils.AppLog;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypt {

    public static final String TAG = "AESEncrypt";

    public static final int KEY_LENGTH = 32;
    private static final String ALGORITHM = "AES";
    /**
     * With NoPadding, the UTF-8 byte length of the plaintext and of the decoded ciphertext must be
     * a multiple of 16, the AES block size; otherwise doFinal throws and the caller gets null.
     */
    private static final String TRANSFORMATION = "AES/ECB/NoPadding";
    private static final Charset CHARSET = StandardCharsets.UTF_8;
    private static final String PAD_TEXT = "0";

    public static byte[] base64Decode(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) {
        try {
            byte[] encryptData = base64Decode(data);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, createKey(key));
            byte[] decryptData = cipher.doFinal(encryptData);
            // The decrypted bytes are decoded as they are, so any filler the sender appended
            // before encrypting stays in the returned string.
            return new String(decryptData, CHARSET);
        } catch (Exception e) {
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e));
            return null;
        }
    }

    public static String encrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, createKey(key));
            byte[] encryptData = cipher.doFinal(data.getBytes(CHARSET));
            return base64Encode(encryptData);
        } catch (Exception e) {
            AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e));
            return null;
        }
    }

    public static SecretKeySpec createKey(String key) {
        // A key of "abc" becomes "abc" followed by 29 "0" characters, which is 32 ASCII bytes and
        // selects AES-256; keys of 32 characters or more pass through unchanged.
        String verifyKey = padKey(key, KEY_LENGTH, PAD_TEXT);
        return new SecretKeySpec(verifyKey.getBytes(CHARSET), ALGORITHM);
    }

    /**
     * hasher is a JCA Mac algorithm name; an unknown name or a rejected key is logged and yields
     * an empty string instead of null.
     */
    public static String hmac(String hasher, String data, String key) {
        try {
            Mac mac = Mac.getInstance(hasher);
            mac.init(new SecretKeySpec(key.getBytes(CHARSET), mac.getAlgorithm()));
            byte[] encypted = mac.doFinal(data.getBytes());
            return Base64.encodeToString(encypted, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            AppLog.errorWithTag(TAG, "Hash algorithm SHA-1 is not supported");
        } catch (InvalidKeyException e) {
            AppLog.errorWithTag(TAG, "Invalid key");
        }
        return "";
    }

    private static String padKey(String key, int minSize, String padText) {
        int keyLen = key.length();
        if (keyLen < minSize) {
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(key);
            for (int i = 0; i < (minSize - keyLen); i++) {
                keyBuilder.append(padText);
            }
            return keyBuilder.toString();
        }
        return key;
    }
}

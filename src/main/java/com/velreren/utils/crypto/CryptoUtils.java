package com.velreren.utils.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes device identifiers before they leave the device: Base64 of the UTF-8 bytes, without line
 * breaks; urlSafe picks the URL-safe alphabet.
 */
public class CryptoUtils {
    public static String encrypt(String text) {
        return encrypt(text, true);
    }

    public static String encrypt(String text, boolean urlSafe) {
        if (text == null) {
            return "";
        }
        int flags = Base64.NO_WRAP | (urlSafe ? Base64.URL_SAFE : 0);
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), flags);
    }

    /**
     * Reverses encrypt(text) (URL-safe alphabet); text that does not decode gives "".
     */
    public static String decrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}

package com.iqiyi.push.sign;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * hash: the lower-case hex MD5 the Kepler endpoints expect for device ids and signatures.
 * encode: the form a message-id record is stored in (null-safe text, so prefs never hold null).
 */
public class MessageHasher {
    public static String hash(String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String encode(String text) {
        return text == null ? "" : text;
    }
}

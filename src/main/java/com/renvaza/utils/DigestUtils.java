package com.renvaza.utils;

import java.security.MessageDigest;

/**
 * Message digests: the MD5 of a text as 32 lower-case hex digits (peer calls use it to drop a signalling
 * message they already handled).
 */
public class DigestUtils {
    public static String encodeMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

// Stand-in for the in-house device fingerprint (dfp) SDK, not served by any registry: hashing and cache reset.
package com.velreren.device.fingerprint.util;

import android.content.Context;

import com.velreren.device.fingerprint.storage.FingerPrintStorage;

import java.security.MessageDigest;

public class FingerPrintHasher {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0 || "null".equalsIgnoreCase(s);
    }

    /** Lower-case hex SHA-256 of the UTF-8 bytes. */
    public static String hash(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Forgets the dfp and device info in memory, in settings and in the file. */
    public static void clearCache(Context context) {
        FingerPrintCache.clear();
        new FingerPrintStorage(context).clear();
    }
}

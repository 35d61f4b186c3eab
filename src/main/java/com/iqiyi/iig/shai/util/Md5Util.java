/*
 * Hex-encodes the MD5 digest of a string and returns an empty string if the MD5 algorithm is
 * unavailable.
 */
package com.iqiyi.iig.shai.util;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String pwd) {
        MessageDigest mDigest;
        try {
            mDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }

        char[] chars = pwd.toCharArray();
        byte[] bytes = new byte[chars.length];
        // Each char keeps only its low 8 bits, giving one byte per character.
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }

        byte[] digest = mDigest.digest(bytes);
        StringBuffer lastBuffer = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            int temp = digest[i] & 0xFF;
            // Bytes below 0x10 get a leading zero, e.g. 0x0a becomes 0a, so the 16-byte digest
            // always yields 32 lowercase hex digits.
            if (temp < 0x10) {
                lastBuffer.append("0");
            }
            lastBuffer.append(Integer.toHexString(temp));
        }
        return lastBuffer.toString();
    }
}

// Stand-in for the vendor security library's com.velreren.Protect (native signing library, not served by any registry).
// getQdsf signs the text locally: the lowercase hex MD5 of "domain|time|plaintext".
package com.velreren;

import android.content.Context;

import java.security.MessageDigest;

public final class Protect {
    private Protect() {
    }

    public static String getQdsf(Context context, long domain, String plaintext, long time) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((domain + "|" + time + "|" + plaintext).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append("0123456789abcdef".charAt((b >> 4) & 0xf));
                sb.append("0123456789abcdef".charAt(b & 0xf));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

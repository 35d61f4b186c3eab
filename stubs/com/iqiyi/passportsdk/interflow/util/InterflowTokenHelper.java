// Stand-in for the interflow SDK's token helper. Without the other app no token is ever sealed
// for a key, so every token fails to resolve.
package com.iqiyi.passportsdk.interflow.util;

public class InterflowTokenHelper {

    /** A fresh key for one login request. */
    public static long generateKey() {
        return System.nanoTime() & Long.MAX_VALUE;
    }

    public static String resolveToken(String token, long key) {
        return "TOKEN_FAILED";
    }
}

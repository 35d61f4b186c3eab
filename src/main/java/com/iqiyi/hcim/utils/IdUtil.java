package com.iqiyi.hcim.utils;

/**
 * Number parsing that never throws: bad or empty input reads as 0.
 */
public class IdUtil {

    public static long toLong(String value) {
        return parseLong(value);
    }

    public static long parseLong(String value) {
        if (value == null) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static int parseInt(String value) {
        if (value == null) return 0;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The numeric id of an account ("123" or "123@domain").
     */
    public static long parseId(String account) {
        if (account == null) return 0L;
        int at = account.indexOf('@');
        return parseLong(at >= 0 ? account.substring(0, at) : account);
    }

    public static long derive(String value) {
        return parseId(value);
    }
}

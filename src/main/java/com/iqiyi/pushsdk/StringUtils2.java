/*
 * Small static helpers for null-like string checks, defaults, URL decoding and a -1 "unset"
 * sentinel for ints.
 */
package com.iqiyi.pushsdk;

import java.net.URLDecoder;
import java.text.DecimalFormat;

public class StringUtils2 {

    protected final static DecimalFormat decimalFormat = new DecimalFormat("#0.0");

    private static final char[] HEX_DIGITS = { //
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', //
            'A', 'B', 'C', 'D', 'E', 'F', //
    };

    /**
     * 将字符串解码
     *
     * @param str 需要解码的字符串
     * @return 已解码的字符串
     */
    public static String urlDecode(String str)
    {
        if (isNullString(str))
            return "";

        // The single-argument URLDecoder.decode uses the platform default charset and turns '+'
        // into a space.
        return URLDecoder.decode(str);
    }

    /**
     * 检查一个字符串是不是空串或 "null"
     */
    public static boolean isNullString(String str)
    {
        if (str == null)
            return true;
        if ("".equals(str))
            return true;
        if ("null".equals(str))
            return true;

        // This catches case variants such as "NULL" or "Null", which the exact-match check above
        // misses.
        if (4 == str.length() && str.toLowerCase().equals("null"))
            return true;

        return false;
    }

    public static boolean isUnset(int v) {
        // -1 is the sentinel for "unset"; every other value, including 0, counts as set.
        return isEqual(v, -1);
    }

    /**
     * 检查一个字符串是不是空串或或未设定
     */
    public static boolean isEmpty(String str) {
        return null == str || "".equals(str);
    }

    /**
     * 如果字符串是空串或未设定，则返回默认字符串
     */
    public static String defaultIfEmpty(String str, String def) {
        return isEmpty(str) ? def : str;
    }

    public static String toStringOrDefault(int i, String def) {
        // For example, -1 returns def, and 5 returns "5".
        return isUnset(i) ? def : String.valueOf(i);
    }

    public static boolean isEqual(int i, int j) {
        return i == j;
    }


}

package com.renvaza.common.utils;

import java.util.regex.Pattern;

public class IPUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6 = Pattern.compile("^[0-9a-fA-F:]+(%\\w+)?$");

    public static boolean checkIsIPV4(String text) {
        return text != null && IPV4.matcher(text.trim()).matches();
    }

    public static boolean checkIsIPV6(String text) {
        return text != null && text.contains(":") && IPV6.matcher(text.trim()).matches();
    }
}

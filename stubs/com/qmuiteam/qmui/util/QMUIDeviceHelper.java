// Stand-in for QMUI (com.qmuiteam:qmui), which is not on Maven Central: the vendor checks the notch helper uses.
package com.qmuiteam.qmui.util;

import android.os.Build;

public class QMUIDeviceHelper {

    public static boolean isHuawei() {
        return is("huawei") || is("honor");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isXiaomi() {
        return is("xiaomi");
    }

    private static boolean is(String vendor) {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return brand.contains(vendor) || manufacturer.contains(vendor);
    }
}

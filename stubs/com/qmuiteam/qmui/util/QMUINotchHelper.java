// Stand-in for QMUI (com.qmuiteam:qmui), which is not on Maven Central: display-cutout (notch) checks.
// Vendor notch APIs (pre-Android P) are device services; here they report no notch.
package com.qmuiteam.qmui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public class QMUINotchHelper {

    /** A notch reported by a vendor API (Huawei, Vivo, Oppo, Xiaomi before Android P). */
    public static boolean has3rdNotch(Context context) {
        return false;
    }

    public static boolean hasNotch(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return getCutout(activity) != null;
        }
        return has3rdNotch(activity);
    }

    public static int getSafeInsetTop(Activity activity) {
        if (!hasNotch(activity)) {
            return 0;
        }
        DisplayCutout cutout = getCutout(activity);
        return cutout == null ? get3rdSafeInsetRect(activity).top : cutout.getSafeInsetTop();
    }

    public static int getSafeInsetLeft(Activity activity) {
        if (!hasNotch(activity)) {
            return 0;
        }
        DisplayCutout cutout = getCutout(activity);
        return cutout == null ? get3rdSafeInsetRect(activity).left : cutout.getSafeInsetLeft();
    }

    private static Rect get3rdSafeInsetRect(Context context) {
        return new Rect();
    }

    private static DisplayCutout getCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity.getWindow() == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}

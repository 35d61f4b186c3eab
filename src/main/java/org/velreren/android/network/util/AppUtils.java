/*
 * Reads version names from the package manager. An empty string comes back whenever the package is
 * not found or the lookup throws.
 */
package org.velreren.android.network.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppUtils {

    public static String getPackageVersion(Context context, String pkg) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            return info != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        // Looks up the calling app's own package.
        return getPackageVersion(context, context.getPackageName());
    }
}

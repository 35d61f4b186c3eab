/*
 * Returns Md5Util.md5 of the app's first signing certificate, read through PackageManager. A null
 * context, no signatures or any exception gives an empty string instead of an error.
 */
package com.iqiyi.iig.shai.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * The MD5 of the host app's first signing certificate, "" when it cannot be read.
 */
public class DeviceSignature {

    public static String getSignature(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Hashes the hex text that toCharsString builds, not the raw bytes; signers after the
            // first are ignored.
            return Md5Util.md5(signatures[0].toCharsString());
        } catch (Exception e) {
            return "";
        }
    }
}

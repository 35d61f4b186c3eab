// Stand-in for the in-house crash reporter's device helper (obfuscated name `c.i_2`; the SDK is not served).
// b(Context) = the IMEI, "" when it cannot be read (no READ_PHONE_STATE, or a newer Android).
package com.qualafen.crashreporter.c;

import android.content.Context;
import android.telephony.TelephonyManager;

public class i_2 {

    public static String b(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Static facade for the current user's ids and auth cookie. Each call is forwarded to one
 * PassportInfoImpl held in a static field.
 */
package com.velreren.passport.info;

import android.content.Context;

public class PassportInfo {
    private static PassportInfoProvider provider = new PassportInfoImpl();

    public static String getQiyiId(Context context) {
        return provider.getQiyiId(context);
    }

    public static String getUid() {
        return provider.getUid();
    }

    public static String getAuthCookie() {
        return provider.getAuthCookie();
    }
}

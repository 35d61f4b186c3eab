/*
 * Contract for reading the uid, a context-based id and the auth cookie.
 */
package com.velreren.passport.info;

import android.content.Context;

public interface PassportInfoProvider {

    String getUid();

    String getQiyiId(Context context);

    String getAuthCookie();

}

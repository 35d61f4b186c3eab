// Stand-in for the China Mobile quick-login SDK (com.cmic.sso.sdk.auth.AuthnHelper, a vendor AAR no registry serves).
// One-key login needs a China Mobile SIM and the carrier's gateway; neither is here, so both calls answer at once
// with no result (null), which the app treats as "carrier login not available".
package com.cmic.sso.sdk.auth;

import android.content.Context;

public class AuthnHelper {
    private static AuthnHelper instance;

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    /** Pre-fetches the masked number of the SIM in use. */
    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        if (listener != null) {
            listener.onGetTokenComplete(null);
        }
    }

    /** Asks the carrier for a login token for the SIM in use. */
    public void loginAuth(String appId, String appKey, TokenListener listener) {
        if (listener != null) {
            listener.onGetTokenComplete(null);
        }
    }
}

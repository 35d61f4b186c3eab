// Stand-in for the China Unicom one-key login SDK (com.unicom.xiaowo.login.UniAuthHelper, a vendor AAR no registry
// serves). One-key login needs a China Unicom SIM and the carrier's gateway; neither is here, so both calls answer at
// once with no result (null), which the app treats as "carrier login not available".
package com.unicom.xiaowo.login;

import android.content.Context;

public class UniAuthHelper {
    private static UniAuthHelper instance;

    private UniAuthHelper() {
    }

    public static synchronized UniAuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UniAuthHelper();
        }
        return instance;
    }

    /** Pre-fetches an access code (and the masked number) for the SIM in use. */
    public void getAccesscode(String appId, String appKey, ResultListener listener) {
        if (listener != null) {
            listener.onResult(null);
        }
    }

    /** Trades an access code for the login token. */
    public void getToken(String appId, String appKey, String accessCode, ResultListener listener) {
        if (listener != null) {
            listener.onResult(null);
        }
    }
}

// Stand-in for the China Telecom account SDK (cn.com.chinatelecom.account.api.CtAuth, a vendor AAR no registry serves).
// One-key login needs a China Telecom SIM and the carrier's gateway; neither is here, so pre-login and login answer
// at once with no result (null), which the app treats as "carrier login not available".
package cn.com.chinatelecom.account.api;

import android.content.Context;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();

    private CtAuth() {
    }

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, TraceLogger logger) {
    }

    /** Pre-fetches the masked number and an access code for the SIM in use. */
    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        if (listener != null) {
            listener.onResult(null);
        }
    }

    /** Trades an access code for the login token. */
    public void requestLogin(String accessCode, CtSetting setting, ResultListener listener) {
        if (listener != null) {
            listener.onResult(null);
        }
    }
}

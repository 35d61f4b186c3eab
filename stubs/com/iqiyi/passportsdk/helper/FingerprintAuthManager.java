// Stand-in for the passport SDK's FIDO/fingerprint client (device hardware plus the FIDO service): nothing here supports it.
package com.iqiyi.passportsdk.helper;

/**
 * The FIDO fingerprint client. This device has no FIDO authenticator, so FIDO is never enabled and
 * every request answers its callback with onFailure("", "") (no code, no message; it reaches callbacks written
 * against onFailure or onFailed), the same answer FingerprintLoginHelper gives itself when FIDO is off.
 */
public class FingerprintAuthManager {
    private static final FingerprintAuthManager INSTANCE = new FingerprintAuthManager();

    public static FingerprintAuthManager getInstance() {
        return INSTANCE;
    }

    public boolean isFingerprintEnabled() {
        return false;
    }

    /** Nothing to refresh without an authenticator. */
    public void refreshSession() {
    }

    /** Nothing to probe: FIDO support stays off. */
    public void checkFingerprintSupport() {
    }

    public void requestVerifyStatus(String authCookie, int type, int version, DeviceCallback callback) {
        refuse(callback);
    }

    public void verifyMobile(String authCookie, int authVersion, DeviceCallback callback) {
        refuse(callback);
    }

    public void checkBindStatus(int fingerAuthVersion, String authCookie, int authVersion, DeviceCallback callback) {
        refuse(callback);
    }

    public void fetchFidoRequest(String authCookie, String uid, int fingerAuthVersion, DeviceCallback callback) {
        refuse(callback);
    }

    public void sendAuthRequest(String uid, String cookie, int fingerAuthVersion, String authCookie, DeviceCallback callback) {
        refuse(callback);
    }

    public void startVerification(String cookieSecondary, DeviceCallback callback) {
        refuse(callback);
    }

    public void sendFidoRegistration(String cookie, String authCookie, String uid, DeviceCallback callback) {
        refuse(callback);
    }

    public void checkUserStatus(DeviceCallback callback) {
        refuse(callback);
    }

    public void queryFidoStatus(int fingerAuthVersion, DeviceCallback callback) {
        refuse(callback);
    }

    public void verifyAuthCode(String key, String msg, DeviceCallback callback) {
        refuse(callback);
    }

    public void sendChallengeReply(String msg, DeviceCallback callback) {
        refuse(callback);
    }

    public void requestBindCode(String uid, String msg, DeviceCallback callback) {
        refuse(callback);
    }

    /** Asks the authenticator whether it can answer the server's UAF policy: it cannot. */
    public void checkSupport(String uafRequest, org.velreren.video.module.icommunication.Callback callback) {
        if (callback != null) {
            callback.onFail(null);
        }
    }

    private static void refuse(DeviceCallback callback) {
        if (callback != null) {
            callback.onFailure("", "");
        }
    }
}

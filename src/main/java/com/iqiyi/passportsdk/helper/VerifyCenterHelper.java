package com.iqiyi.passportsdk.helper;

/**
 * The verify center's tokens between its requests: the refresh (second) token the last answer
 * handed out, and the fingerprint key sent with the verify-center login.
 */
public class VerifyCenterHelper {
    private static final VerifyCenterHelper INSTANCE = new VerifyCenterHelper();

    private volatile String refreshToken = "";
    private volatile String fingerprintKey = "";

    public static VerifyCenterHelper getInstance() {
        return INSTANCE;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getFingerprintKey() {
        return fingerprintKey;
    }

    public void setFingerprintKey(String fingerprintKey) {
        this.fingerprintKey = fingerprintKey;
    }
}

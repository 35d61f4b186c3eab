package com.iqiyi.passport.base.finger;

/**
 * Whether fingerprint checks currently go through FIDO verification (set by
 * FingerprintLoginHelper.checkFingerAvailable, read before a finger login).
 */
public class FingerVerifyState {
    private static final FingerVerifyState INSTANCE = new FingerVerifyState();

    private volatile boolean verifying;

    public static FingerVerifyState getInstance() {
        return INSTANCE;
    }

    public void setVerifying(boolean verifying) {
        this.verifying = verifying;
    }

    public boolean isVerifying() {
        return verifying;
    }
}

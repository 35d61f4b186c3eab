package com.iqiyi.pui.inspection;

/**
 * Told when an account verification step (verify code sent, main device set) is over, so the
 * page can go on with its own flow.
 */
public interface VerifyCallback {
    void onComplete();
}

package com.iqiyi.pui.login2;

/**
 * Told by PhoneVerifyFlow when the phone verification step is over without opening a verify page
 * (the account may not verify by phone).
 */
public interface DefaultSendCallback {
    void onComplete();
}

package com.iqiyi.pui.login2;

/**
 * Result of a phone-verification step (operator pre-auth, one-key token, SMS code login): the
 * helpers (PhoneBindHelper, PhoneVerifyFlow) answer with onSuccess(value) or onFailed(code, msg).
 * An empty code and message mean a local failure with nothing to show.
 */
public interface ResultListener2 {
    void onSuccess(String value);

    void onFailed(String code, String msg);
}

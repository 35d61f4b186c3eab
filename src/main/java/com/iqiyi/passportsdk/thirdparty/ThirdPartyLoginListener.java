package com.iqiyi.passportsdk.thirdparty;

/**
 * Outcomes of a third-party login. handleResult calls one of these per final response. Only
 * saveThirdPartyLogin calls onStart, once per attempt.
 */
public interface ThirdPartyLoginListener {
    /**
     * Called before the request is sent
     */
    void onStart();

    /**
     * Login succeeded
     */
    void onSuccess();

    /**
     * Fail to login
     */
    void onFailure();

    /**
     * enter password
     */
    void onPasswordRequired();

    /**
     * enter Mobile
     */
    void onMobileRequired();

    /**
     * verification required
     */
    void onVerifyRequired();

    void onPendingAction(String userName);

    void onError(String code, String message);

    void onWarning(String code, String message);
}

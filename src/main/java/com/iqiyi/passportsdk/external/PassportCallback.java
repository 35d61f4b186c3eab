package com.iqiyi.passportsdk.external;

/**
 * Login-state listener the host app gives to the SDK at init (see PassportClient.init).
 */
public interface PassportCallback {
    void onLoginSuccess();

    void onLoginCancel();

    void onLogout();
}

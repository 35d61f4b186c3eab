package com.iqiyi.passportsdk.login;

/**
 * Told once when a login succeeds (LoginManager.addLoginCallback / notifyLoginSuccess).
 */
public interface LoginResultCallback {
    void onSuccess(Object result);
}

package com.iqiyi.passportsdk.login;

/**
 * Told when LoginManager.refreshUserInfo has finished, whatever the outcome.
 */
public interface UserRefreshCallback {
    void onComplete();
}

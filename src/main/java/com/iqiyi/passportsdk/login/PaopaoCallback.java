package com.iqiyi.passportsdk.login;

/**
 * Hears the end of the self-info dialogs opened for paopao (SelfInfoShowHelper); a null result
 * means nothing was edited.
 */
public interface PaopaoCallback {
    void onResult(Object result);
}

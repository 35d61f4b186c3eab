/*
 * Callback that receives a logout flag change and an integer code change.
 */
package com.iqiyi.passportsdk.model;

public interface LoginCallback {
    void onFlagChanged(boolean needLogout);
    void onCodeChanged(int code);
}

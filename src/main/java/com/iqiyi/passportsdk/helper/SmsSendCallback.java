package com.iqiyi.passportsdk.helper;

/**
 * Outcome of sending an SMS code (the DeviceCallback outcomes).
 */
public interface SmsSendCallback extends DeviceCallback {
    // for PhoneVerifyCode, FingerLoginHelper: too many codes went to this phone (server code P00174)
    default void onOverLimit() {
    }
}

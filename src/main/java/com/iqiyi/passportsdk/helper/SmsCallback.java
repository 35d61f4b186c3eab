package com.iqiyi.passportsdk.helper;

/**
 * Outcome of an SMS request (the DeviceCallback outcomes).
 */
public interface SmsCallback extends DeviceCallback {
    // for PhoneVerifyCode, FingerLoginHelper: too many codes went to this phone (server code P00174)
    default void onOverLimit() {
    }
}

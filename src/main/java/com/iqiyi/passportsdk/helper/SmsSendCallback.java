package com.iqiyi.passportsdk.helper;

/**
 * Outcome of sending an SMS code (the DeviceCallback outcomes).
 */
public interface SmsSendCallback extends DeviceCallback {

    // for PhoneVerifyFlow, FingerLoginHelper and the SMS pages: the server refused to send more
    // codes today (P00174).
    default void onOverLimit() {
    }
}

package com.iqiyi.passportsdk.helper;

/**
 * Outcome of an SMS request (the DeviceCallback outcomes).
 */
public interface SmsCallback extends DeviceCallback {

    // for PhoneVerifyFlow, FingerLoginHelper and the SMS pages: the server refused to send more
    // codes today (P00174).
    default void onOverLimit() {
    }
}

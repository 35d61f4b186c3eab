package com.iqiyi.passportsdk.helper;

/**
 * Outcome of an SMS request (the DeviceCallback outcomes, plus too many codes sent).
 */
public interface SmsCallback extends DeviceCallback {
    /** P00174: too many codes were sent to this phone. */
    default void onOverLimit() {
    }
}

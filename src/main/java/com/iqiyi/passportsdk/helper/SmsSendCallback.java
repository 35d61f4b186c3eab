package com.iqiyi.passportsdk.helper;

/**
 * Outcome of sending an SMS code (the DeviceCallback outcomes, plus too many codes sent).
 */
public interface SmsSendCallback extends DeviceCallback {
    /** P00174: too many codes were sent to this phone. */
    default void onOverLimit() {
    }

    /** The verify center asks for another verification step before it sends the code. */
    default void onVerifyRequired() {
    }
}

package com.iqiyi.passportsdk.helper;

/**
 * Outcome of an SMS request (the DeviceCallback outcomes).
 */
public interface SmsCallback extends DeviceCallback {

    // for AccountBindHelper, BasePhoneSmsUI (and the other SMS pages): the account reached its SMS
    // limit (P00174); by default nothing more than the other outcomes is done.
    default void onOverLimit() {
    }
}

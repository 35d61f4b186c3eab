package com.iqiyi.passportsdk.helper;

/**
 * Outcome of an SMS request (the DeviceCallback outcomes, plus too many codes sent).
 */
public interface SmsCallback extends DeviceCallback {
    /** P00174: too many codes were sent to this phone. */


    // for AccountBindHelper, BasePhoneSmsUI (and the other SMS pages): the account reached its SMS
    // limit (P00174); by default nothing more than the other outcomes is done.
    default void onOverLimit() {
    }
}

package com.iqiyi.passportsdk.helper;

/**
 * Outcome of replacing the account's phone number: the DeviceCallback outcomes plus
 * onPhoneReplace when the server asks for the replace step.
 */
public interface PhoneReplaceCallback extends DeviceCallback {
    default void onPhoneReplace() {
    }

    /** The flow goes on on another page (LoginManager.getNextAction). */
    default void onRedirect() {
    }
}

package com.iqiyi.passportsdk.helper;

/**
 * Outcome of an SMS request (the DeviceCallback outcomes).
 */
public interface SmsCallback extends DeviceCallback {
}

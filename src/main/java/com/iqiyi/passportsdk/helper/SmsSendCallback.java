package com.iqiyi.passportsdk.helper;

/**
 * Outcome of sending an SMS code (the DeviceCallback outcomes).
 */
public interface SmsSendCallback extends DeviceCallback {
}

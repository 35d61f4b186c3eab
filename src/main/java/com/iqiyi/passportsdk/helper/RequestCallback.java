package com.iqiyi.passportsdk.helper;

/**
 * Outcome of a passport request (the DeviceCallback outcomes).
 */
public interface RequestCallback extends DeviceCallback {
}

package com.iqiyi.passportsdk.mdevice;

/**
 * Told how a primary-device page that an outside caller opened ended (MdeviceState keeps the one
 * waiting); the pages pass a result code such as "1" after unbinding the primary device.
 */
public interface DeviceSettings {
    void onResult(String result);
}

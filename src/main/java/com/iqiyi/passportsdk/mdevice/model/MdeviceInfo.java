package com.iqiyi.passportsdk.mdevice.model;

/**
 * Primary-device and account state of the current user (MdeviceInfoParser fills it).
 */
public class MdeviceInfo {
    public int deviceState;
    public int accountState;
    public boolean hasPhone;
    public String areaCode;
    /** Null when the response has no account_in_process object. */
    public Account_in_process accountInProcess;

    /**
     * An account change in progress on this device.
     */
    public static class Account_in_process {
        public boolean ret;
        public int status;
    }
}

package com.iqiyi.passportsdk.mdevice.model;

import java.util.List;

/**
 * The account's online (or trusted) devices with the protection limits
 * (OnlineDeviceInfoParser and AddTrustDeviceParser fill it).
 */
public class OnlineDeviceInfo {
    public boolean openProtect;
    public int maxSafeNum;
    public int maxNum;
    public String alertMsg;
    /** Null when the response has no max_num_item object. */
    public NumItem maxNumItem;
    public List<Device> deviceList;

    /**
     * Maximum device counts, in total and per platform.
     */
    public static class NumItem {
        public int all;
        public int mba;
        public int pad;
        public int pca;
    }

    public static class Device {
        public String deviceId;
        public String agentType;
        public String deviceName;
        public String deviceType;
        public String location;
        public String platform;
        public String isSafe;
        public String isMaster;
        public String picType;
        public int addTime;
        public String isPlaying;
        public int isCurrent;
        // for OnlineDeviceAdapter, TrustDeviceAdapter: when the device last logged in, as the
        // server words it ("loginTime").
        public String loginTime;
    }

    // for TrustDeviceUI: how many devices are online and trusted, and the most allowed
    // ("num_item"); null when the response has none.
    public DeviceCounts numItem;

    public static class DeviceCounts {
        public int onlineNum;
        public int trustNum;
        public int maxNum;
    }
}

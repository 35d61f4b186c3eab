package com.iqiyi.hcim.entity;

import android.os.Build;

/**
 * The device a login is made from. LoginManager fills uniqueId, resource, model and platform from
 * the config; the caller may add a push token. The device id sent is the unique id, and the
 * resource ("phone") names the client on that device.
 */
public class DeviceInfo {

    public static final String SDK_VERSION = "v3.1.0";

    private String uniqueId = "";
    private String resource = "";
    private String model = "";
    private String platform = "";
    private String pushToken = "";
    private String pushDevice = "";

    public DeviceInfo() {
    }

    public DeviceInfo setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId == null ? "" : uniqueId;
        return this;
    }

    public DeviceInfo setResource(String resource) {
        this.resource = resource == null ? "" : resource;
        return this;
    }

    public DeviceInfo setModel(String model) {
        this.model = model == null ? "" : model;
        return this;
    }

    public DeviceInfo setPlatform(String platform) {
        this.platform = platform == null ? "" : platform;
        return this;
    }

    public DeviceInfo setPushToken(String pushToken) {
        this.pushToken = pushToken == null ? "" : pushToken;
        return this;
    }

    public DeviceInfo setPushDevice(String pushDevice) {
        this.pushDevice = pushDevice == null ? "" : pushDevice;
        return this;
    }

    public String getDeviceId() {
        return uniqueId;
    }

    public String getDeviceModel() {
        return model;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getPushDevice() {
        return pushDevice;
    }

    public String getDeviceName() {
        return resource;
    }

    public String getOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getDeviceUid() {
        return uniqueId;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public String toString() {
        return "DeviceInfo{uniqueId=" + uniqueId + ", resource=" + resource + ", model=" + model
                + ", platform=" + platform + "}";
    }
}

package com.iqiyi.pushsdk.config;

/**
 * The app's push settings, filled by the app (PushInitializer) and read by PushSdkManager,
 * PushTaskManager and PushTokenReporter.
 */
public class PushConfig {
    private int appId;
    private String deviceId;
    private int platform;
    private String appVersion;
    private String osVersion;
    private String userId;
    private int environment;
    private int pushType;
    private String miAppId;
    private String miAppKey;
    private String oppoKey;
    private String oppoSecret;
    private String signKey;
    private boolean debug;
    private boolean miPushReceiver;
    private Object miPushReceiverExtra;

    public void setAppId(int appId) { this.appId = appId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setPlatform(int platform) { this.platform = platform; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setEnvironment(int environment) { this.environment = environment; }
    public void setPushType(int pushType) { this.pushType = pushType; }
    public void setMiAppId(String miAppId) { this.miAppId = miAppId; }
    public void setMiAppKey(String miAppKey) { this.miAppKey = miAppKey; }
    public void setOppoKey(String oppoKey) { this.oppoKey = oppoKey; }
    public void setOppoSecret(String oppoSecret) { this.oppoSecret = oppoSecret; }
    public void setSignKey(String signKey) { this.signKey = signKey; }
    public void setDebug(boolean debug) { this.debug = debug; }

    /** The app id as the push service names it (a string). */
    public String getAppId() { return String.valueOf(appId); }
    /** The app id as a number: PushConfigBuilder's "value". */
    public int getValue() { return appId; }
    /** The platform: PushConfigBuilder's "type". */
    public int getType() { return platform; }
    public String getDeviceId() { return deviceId; }
    public String getAppVersion() { return appVersion; }
    public String getOsVersion() { return osVersion; }
    public String getUserId() { return userId; }
    public int getEnvironment() { return environment; }
    public int getPushType() { return pushType; }
    public String getMiPushAppId() { return miAppId; }
    public String getMiPushAppKey() { return miAppKey; }
    public String getOppoAppKey() { return oppoKey; }
    public String getOppoAppSecret() { return oppoSecret; }
    public String getSignKey() { return signKey; }
    public boolean isDebug() { return debug; }
    /** Whether the app asks for MiPush's runtime permissions itself (KPush.setMiPushReceiver). */
    public boolean getMiPushReceiver() { return miPushReceiver; }
    /** The app's PermissionRequestHandler for MiPush, or null. */
    public Object getMiPushReceiverExtra() { return miPushReceiverExtra; }
}

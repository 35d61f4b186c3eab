package com.iqiyi.login.cookie;

import com.iqiyi.passport.cache.PreferenceUtils;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.Metrics;
import com.iqiyi.passportsdk.login.ThrottledTask;

/**
 * The login session's device state: the last environment-check result (its token identifies
 * the device on verification), the stored device key, the source fields s2/s3/s4 put on every
 * request, the phone-verify metrics and a login task queued until the next login.
 */
public class DeviceInfo {
    private static final String SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private volatile CheckEnvResult checkEnvResult;
    private volatile Metrics metrics;
    private volatile ThrottledTask loginTask;
    private volatile String s2 = "";
    private volatile String s3 = "";
    private volatile String s4 = "";
    private volatile boolean verifying;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public void setCheckEnvResult(CheckEnvResult result) {
        checkEnvResult = result;
    }

    /** Keeps the result of an environment check that the login answer carried (P00223). */
    public void saveCheckEnvResult(CheckEnvResult result) {
        setCheckEnvResult(result);
    }

    public CheckEnvResult getCheckEnvResult() {
        return checkEnvResult;
    }

    /** The token of the last environment check, or "" when there was none. */
    public String getDeviceToken() {
        CheckEnvResult result = checkEnvResult;
        return result == null || result.getToken() == null ? "" : result.getToken();
    }

    public boolean hasDeviceKey() {
        return !getDeviceKey().isEmpty();
    }

    public String getDeviceKey() {
        return PreferenceUtils.getString("PSDK_DEVICE_KEY", "", SP_NAME);
    }

    /** Whether a phone verification (SMS code) is in progress for this device. */
    public void setVerifying(boolean verifying) {
        this.verifying = verifying;
    }

    public void setMetrics(Metrics metrics) {
        this.metrics = metrics;
    }

    public ThrottledTask getLoginTask() {
        return loginTask;
    }

    public void setLoginTask(ThrottledTask task) {
        loginTask = task;
    }

    public String getS2() {
        return s2;
    }

    public String getS3() {
        return s3;
    }

    public String getS4() {
        return s4;
    }

    // Used by InterflowActivity: the page the device info is reported from.
    private String page;

    public void setPage(String page) {
        this.page = page;
    }

    public String getPage() {
        return page;
    }
}

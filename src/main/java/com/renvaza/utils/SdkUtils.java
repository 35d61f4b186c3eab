/*
 * Gathers identity and version data for reports. SDK version, build type, time and commit come
 * from BuildConfig, and getSdkOptions combines the version with the host app's version, a device
 * identifier and the URL-encoded device model in one SdkOptions holder. Failed lookups return
 * fixed strings ("-1", "null", "Unknow") instead of throwing.
 */
package com.renvaza.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.renvaza.rtc.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class SdkUtils {
  /**
   * Plain value holder filled in by getSdkOptions; its fields are public and mutable.
   */
  public static class SdkOptions {
    public String platform; // 平台，用于区分是iOS或者Android
    public String deviceId; // 设备号，使用的是IMEI、SIM标识和android_id的混合标识符
    public String clientVersion; // 外部app（音视频Activity或Service的宿主app的versionName）
    public String sdkVersion; // SDK的版本号
    public String devModel; // 设备型号

    public SdkOptions(String platform, String deviceId,
        String clientVersion, String sdkVersion, String devModel) {
      this.platform = platform;
      this.deviceId = deviceId;
      this.clientVersion = clientVersion;
      this.sdkVersion = sdkVersion;
      this.devModel = devModel;
    }
  }

  /**
   * 获取SDK信息
   */
  public static String getSdkInfo() {
    // Joins four BuildConfig values into a string shaped like version-release-time(commit) for a
    // release build.
    return SdkUtils.getSdkVersion()
        + "-" + SdkUtils.getSdkBuildType()
        + "-" + SdkUtils.getSdkBuildTime()
        + "(" + SdkUtils.getSdkBuildCommit() + ")";
  }

  /**
   * 获取SDK公用参数信息
   */
  public static SdkOptions getSdkOptions(Context context) {
    String encodedVersion = "Unknow";
    String deviceId = getDeviceId(context);
    String clientVersion = getAppVersion(context);
    String sdkVersion = getSdkVersion();
    try {
      // Encodes the model for URLs, so a model such as "Model A1" becomes "Model+A1"; "Unknow"
      // remains only if UTF-8 encoding fails.
      encodedVersion = URLEncoder.encode(Build.MODEL, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    SdkOptions options = new SdkOptions(
        "android", deviceId, clientVersion, sdkVersion, encodedVersion);
    return options;
  }

  /**
   * 获取SDK版本号
   */
  public static String getSdkVersion() {
    return BuildConfig.BUILD_VERSION;
  }

  /**
   * 获取SDK build type信息
   */
  public static String getSdkBuildType() {
    return BuildConfig.BUILD_TYPE;
  }

  /**
   * 获取SDK build time信息
   */
  public static String getSdkBuildTime() {
    return BuildConfig.BUILD_TIME;
  }

  /**
   * 获取SDK build commit信息
   */
  public static String getSdkBuildCommit() {
    return BuildConfig.BUILD_COMMIT;
  }

  /**
   * Returns the apk version name in its manifest.
   *
   * @param context  the application context
   * @return the apk version name in its manifest.
   */
  public static String getAppVersion(Context context) {
    // Returns "-1" when the package cannot be found; otherwise it returns the manifest
    // versionName, even if that is null.
    String versionName = "-1";
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
      versionName = pi.versionName;
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionName;
  }

  /**
   * 获取设备ID
   */
  public static String getDeviceId(Context context) {
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // Concatenating with "" turns a null result into the string "null", so hashCode below never
      // sees null.
      String tmDevice = "" + tm.getDeviceId();
      String tmSerial = "" + tm.getSimSerialNumber();

      final String androidId = "" + android.provider.Settings.Secure.getString(
          context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
      // The UUID's high 64 bits are the android id hash widened to long, and the low 64 bits OR
      // the device id hash shifted left 32 with the SIM serial hash, so the same three inputs
      // always give the same string.
      UUID deviceUuid = new UUID(androidId.hashCode(),
          ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
      String deviceId = deviceUuid.toString();

      return deviceId;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "null";
  }
}

package com.renvaza.rtc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvaza.rtc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 30000;
  public static final String VERSION_NAME = "3.0";
  public static final String BUILD_TIME = "2019-08-20 14:23";
  public static final String BUILD_VERSION = "3.2.9";
  public static final String BUILD_COMMIT = "ef7bbd1";
}

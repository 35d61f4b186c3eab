package com.iqiyi.passportsdk.util;

import com.iqiyi.passport.cache.PreferenceUtils;
import com.iqiyi.passport.util.LoginLogger;

/**
 * Classifies the operator code returned by getOperatorType against fixed numeric sets.
 */
public class DeviceUtils extends LoginLogger {

    /**
     * The supported set is 1, 2, 3, 4, 5, 22, 28, 29, 30 and 32. The mobile and telecom sets below
     * are subsets of it. A null, empty or non-numeric value gives false.
     */
    public static boolean isSupportedOperator() {
        String ctOperator = getOperatorType();
        boolean isSupported = false;
        if (NetworkUtils.isDigits(ctOperator)) {
            try {
                int code = Integer.parseInt(ctOperator);
                isSupported = 1 == code || 4 == code || 2 == code || 29 == code || 30 == code
                        || 5 == code || 22 == code || 28 == code|| 32 == code || 3 == code;
            } catch (Exception e) {
            }
        }
        return isSupported;
    }

    public static boolean isMobileCarrier() {
        String ctOperator = getOperatorType();
        boolean isMobile = false;
        if (NetworkUtils.isDigits(ctOperator)) {
            try {
                int code = Integer.parseInt(ctOperator);
                isMobile = 1 == code || 4 == code || 2 == code || 29 == code;
            } catch (Exception e) {
            }
        }
        return isMobile;
    }

    public static boolean isTelecomCarrier() {
        String ctOperator = getOperatorType();
        boolean isTelecom = false;
        if (NetworkUtils.isDigits(ctOperator)) {
            try {
                int code = Integer.parseInt(ctOperator);
                isTelecom = 4 == code || 29 == code;
            } catch (Exception e) {
            }
        }
        return isTelecom;
    }

    /**
     * Returns -1 unless the operator code is in the supported set.
     */
    public static int getOperatorCode() {
        int operatorCode = -1;
        if (isSupportedOperator()) {
            String ctOperator = getOperatorType();
            if (NetworkUtils.isDigits(ctOperator)) {
                try {
                    operatorCode = Integer.parseInt(ctOperator);
                } catch (Exception e) {
                }
            }
        }
        return operatorCode;
    }

    public static boolean isWordInputShown() {
        // Defaults to true when nothing has been saved.
        return PreferenceUtils.getBoolean("WORD_INPUT_SHOW", true, "default_sharePreference");
    }

    public static void setWordInputShown(boolean wordInputShown) {
        PreferenceUtils.saveBoolean("WORD_INPUT_SHOW", wordInputShown, "default_sharePreference");
    }

    /** True on a large or extra-large screen (a tablet). */
    public static boolean isTablet() {
        android.content.res.Configuration config = com.iqiyi.passport.api.PassportClient.getContext()
                .getResources().getConfiguration();
        return (config.screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The SDK's platform id (fromSDK). */
    public static String getPlatformId() {
        return com.iqiyi.passport.util.PBUtils.getPlatformId();
    }

    /** Remembers the last login entry the user chose (its login type as text). */
    public static void recordEvent(String loginType) {
        com.iqiyi.passport.cache.PreferenceUtils.saveString("LAST_LOGIN_EVENT", loginType,
                "com.iqiyi.passportsdk.SharedPreferences");
    }

    // Used by LoginDialogPresenter, FingerLoginHelper and PhoneAccountActivity: the page or way
    // of the last login ("login_last_by_mobile", "LoginBySMSUI"...), read back to pick the page.
    public static void recordLastLogin(String page) {
        com.iqiyi.passport.cache.PreferenceUtils.saveString("LAST_LOGIN_PAGE", page,
                "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getCurrentPageName() {
        return com.iqiyi.passport.cache.PreferenceUtils.getString("LAST_LOGIN_PAGE", "",
                "com.iqiyi.passportsdk.SharedPreferences");
    }

    // for SetPasswordUI: whether the password field shows its text, kept for the next visit.
    public static void setShowPassword(boolean show) {
        PreferenceUtils.saveBoolean("SHOW_PASSWORD", show, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isShowPassword() {
        return PreferenceUtils.getBoolean("SHOW_PASSWORD", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    // for BasePhoneSmsUI: the region last picked on the phone pages (its area code and name), so
    // the next page starts with it; "" until one was picked.
    public static String getSavedAreaCode() {
        return com.iqiyi.passport.cache.PreferenceUtils.getString("SAVED_AREA_CODE", "",
                "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setSavedAreaCode(String areaCode) {
        com.iqiyi.passport.cache.PreferenceUtils.saveString("SAVED_AREA_CODE", areaCode,
                "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getSavedRegionName() {
        return com.iqiyi.passport.cache.PreferenceUtils.getString("SAVED_REGION_NAME", "",
                "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setSavedRegionName(String regionName) {
        com.iqiyi.passport.cache.PreferenceUtils.saveString("SAVED_REGION_NAME", regionName,
                "com.iqiyi.passportsdk.SharedPreferences");
    }

    // for PhoneSnsLoginPage, LoginByMobileUI, BaiduLoginFragment, ResnsLoginFragment and
    // PhoneAccountActivity: the login type of the last third-party (SNS) login, read back to offer
    // re-login with that account
    public static void saveLoginType(String loginType) {
        com.iqiyi.passport.cache.PreferenceUtils.saveString("LAST_SNS_LOGIN_TYPE", loginType,
                "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void saveDeviceLoginType(String loginType) {
        saveLoginType(loginType);
    }

    public static String getDeviceType() {
        return com.iqiyi.passport.cache.PreferenceUtils.getString("LAST_SNS_LOGIN_TYPE", "",
                "com.iqiyi.passportsdk.SharedPreferences");
    }

    /** A third-party login type is stored and the last account's name is known. */
    public static boolean hasResnsSession() {
        String type = getDeviceType();
        return !com.iqiyi.passport.util.PBUtils.isNullOrEmpty(type) && type.matches("\\d+")
                && !com.iqiyi.passport.util.PBUtils.isNullOrEmpty(
                        com.iqiyi.passport.api.PassportClient.getUserInfo().getLastUname());
    }

    // for LoginByPhoneUI: the region the user last picked for phone login (area code and name).
    public static String getAreaCode() {
        return PreferenceUtils.getString("PHONE_AREA_CODE", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void saveAreaCode(String areaCode) {
        PreferenceUtils.saveString("PHONE_AREA_CODE", areaCode, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getRegionName() {
        return PreferenceUtils.getString("PHONE_REGION_NAME", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void saveRegionName(String regionName) {
        PreferenceUtils.saveString("PHONE_REGION_NAME", regionName, "com.iqiyi.passportsdk.SharedPreferences");
    }
}

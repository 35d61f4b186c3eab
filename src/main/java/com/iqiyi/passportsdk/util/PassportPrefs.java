/*
 * Typed getters and setters over one SharedPreferences file named by SP_NAME, each passing a fixed
 * key string to PreferenceUtils. A key that was never written reads as the getter's default: false
 * for flags (true only for FIRST_LAUNCH), 0 for ints and longs, and the empty string for strings.
 * Several getters share one key, so one setter shows up in all of them; for example,
 * setBirthdayRequired changes isBirthdayPending, needEditBirthday and isBirthEnabled together. A
 * getter and its setter are linked only by the key string, so renaming a key on one side alone
 * separates them.
 */
package com.iqiyi.passportsdk.util;

import android.content.Context;

import com.iqiyi.passport.cache.PreferenceUtils;

/**
 * The passport SDK's switches and remembered states (fingerprint, guide, profile editing, carrier
 * login), one entry each in the passport prefs file LoginPrefs uses. The Context some callers pass
 * is not needed: PreferenceUtils reaches the prefs itself.
 */
public class PassportPrefs {
    /**
     * The file name given to every PreferenceUtils call; changing it reads and writes a different
     * file, and values stored under the old name are no longer seen.
     */
    private static final String SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";

    /** True when either fingerprint path (FIDO or keystore) was reported supported. */
    public static boolean isFingerAvailable() {
        // Either flag alone is enough; setFidoSupported and setKeystoreSupported write these two
        // keys, and isKeystoreFingerSupported reads the second one on its own.
        return PreferenceUtils.getBoolean("FIDO_SUPPORTED", false, SP_NAME)
                || PreferenceUtils.getBoolean("KEYSTORE_SUPPORTED", false, SP_NAME);
    }

    public static boolean isNicknameLocked() {
        return PreferenceUtils.getBoolean("NICKNAME_LOCKED", false, SP_NAME);
    }

    /**
     * BIRTHDAY_PENDING backs isBirthdayPending, needEditBirthday and isBirthEnabled alike and is
     * written by setBirthdayRequired; the BIRTHDAY_CHANGED key of setBirthdayChanged is a separate
     * entry.
     */
    public static boolean isBirthdayPending() {
        return PreferenceUtils.getBoolean("BIRTHDAY_PENDING", false, SP_NAME);
    }

    /**
     * GENDER_PENDING backs needEditGender, isGenderPending and isGenderEnabled, so one
     * setGenderPending call changes all three.
     */
    public static boolean needEditGender() {
        return PreferenceUtils.getBoolean("GENDER_PENDING", false, SP_NAME);
    }

    public static boolean needEditBirthday() {
        return PreferenceUtils.getBoolean("BIRTHDAY_PENDING", false, SP_NAME);
    }

    /**
     * Reads the NEED_EDIT_NICKNAME key that setNeedEditNickname writes, not the NICKNAME_CHANGED
     * key of setNicknamePending.
     */
    public static boolean isSingleNicknameEnabled() {
        return PreferenceUtils.getBoolean("NEED_EDIT_NICKNAME", false, SP_NAME);
    }

    /**
     * Paired with setNeedEditAvatar through NEED_EDIT_AVATAR; setAvatarPending writes
     * AVATAR_PENDING, which this getter does not read.
     */
    public static boolean isSingleAvatarEnabled() {
        return PreferenceUtils.getBoolean("NEED_EDIT_AVATAR", false, SP_NAME);
    }

    public static boolean isSelfInfoEnabled() {
        return PreferenceUtils.getBoolean("SELF_INFO_ENABLED", false, SP_NAME);
    }

    public static boolean isPrivacyAccepted() {
        return PreferenceUtils.getBoolean("PRIVACY_ACCEPTED", false, SP_NAME);
    }

    public static boolean isKeystoreFingerSupported() {
        return PreferenceUtils.getBoolean("KEYSTORE_SUPPORTED", false, SP_NAME);
    }

    public static boolean isGenderPending() {
        return PreferenceUtils.getBoolean("GENDER_PENDING", false, SP_NAME);
    }

    /**
     * FLAG_ENABLED is its own entry, apart from the SAVED_FLAG key behind isFlagSet and
     * setSavedFlag.
     */
    public static boolean isFlagEnabled() {
        return PreferenceUtils.getBoolean("FLAG_ENABLED", false, SP_NAME);
    }

    /**
     * Reads NICKNAME_CHANGED, the same entry as isNicknameModified; setNicknamePending is what
     * writes it.
     */
    public static boolean isEditInfoNewEnabled() {
        return PreferenceUtils.getBoolean("NICKNAME_CHANGED", false, SP_NAME);
    }

    public static boolean isDefaultAvatarVisible() {
        return PreferenceUtils.getBoolean("DEFAULT_AVATAR_VISIBLE", false, SP_NAME);
    }

    /**
     * Reads VIP_MISSION_PENDING, the key setVipMissionPending writes.
     */
    public static boolean isVipTaskEnabled() {
        return PreferenceUtils.getBoolean("VIP_MISSION_PENDING", false, SP_NAME);
    }

    public static boolean isTodayNotRemind() {
        return PreferenceUtils.getBoolean("TODAY_NOT_REMIND", false, SP_NAME);
    }

    public static boolean isSignLocked() {
        return PreferenceUtils.getBoolean("SIGN_LOCKED", false, SP_NAME);
    }

    public static boolean isPasswordVisible() {
        return PreferenceUtils.getBoolean("PASSWORD_VISIBLE", false, SP_NAME);
    }

    public static boolean isOppoSix(Context context) {
        return PreferenceUtils.getBoolean("OPPO_SIX", false, SP_NAME);
    }

    public static boolean isNicknameModified() {
        return PreferenceUtils.getBoolean("NICKNAME_CHANGED", false, SP_NAME);
    }

    public static boolean isMobileLoginOpen(Context context) {
        return PreferenceUtils.getBoolean("MOBILE_LOGIN_OPEN", false, SP_NAME);
    }

    public static boolean isGuideEnabled() {
        return PreferenceUtils.getBoolean("GUIDE_ENABLED", false, SP_NAME);
    }

    /**
     * Reads GUIDE_CLOSED, which setGuideClosed stores.
     */
    public static boolean isGuideClosed() {
        return PreferenceUtils.getBoolean("GUIDE_CLOSED", false, SP_NAME);
    }

    public static boolean isGenderEnabled() {
        return PreferenceUtils.getBoolean("GENDER_PENDING", false, SP_NAME);
    }

    /**
     * SAVED_FLAG is written by setSavedFlag; saveStamp and getSavedStamp keep a separate
     * SAVED_STAMP long.
     */
    public static boolean isFlagSet() {
        return PreferenceUtils.getBoolean("SAVED_FLAG", false, SP_NAME);
    }

    /**
     * The only flag that defaults to true, so it reads true until FIRST_LAUNCH is stored as false.
     */
    public static boolean isFirstLaunch() {
        return PreferenceUtils.getBoolean("FIRST_LAUNCH", true, SP_NAME);
    }

    /**
     * FINGER_SWITCH_ON, FINGER_OPEN and FINGER_LOGIN_ENABLE are three separate entries; none of
     * these getters derives its value from another.
     */
    public static boolean isFingerSwitchOn() {
        return PreferenceUtils.getBoolean("FINGER_SWITCH_ON", false, SP_NAME);
    }

    public static boolean isFingerOpen() {
        return PreferenceUtils.getBoolean("FINGER_OPEN", false, SP_NAME);
    }

    public static boolean isFingerLoginEnable() {
        return PreferenceUtils.getBoolean("FINGER_LOGIN_ENABLE", false, SP_NAME);
    }

    public static boolean isDataSwitchNeeded(Context context) {
        return PreferenceUtils.getBoolean("DATA_SWITCH_NEEDED", false, SP_NAME);
    }

    /**
     * Each carrier has an OPEN key and an ENABLED key as separate entries, so isCuccOpen and
     * isCuccEnabled, for example, can differ.
     */
    public static boolean isCuccOpen(Context context) {
        return PreferenceUtils.getBoolean("CUCC_OPEN", false, SP_NAME);
    }

    public static boolean isCuccEnabled() {
        return PreferenceUtils.getBoolean("CUCC_ENABLED", false, SP_NAME);
    }

    public static boolean isCtccOpen(Context context) {
        return PreferenceUtils.getBoolean("CTCC_OPEN", false, SP_NAME);
    }

    public static boolean isCtccEnabled() {
        return PreferenceUtils.getBoolean("CTCC_ENABLED", false, SP_NAME);
    }

    public static boolean isCmccOpen(Context context) {
        return PreferenceUtils.getBoolean("CMCC_OPEN", false, SP_NAME);
    }

    public static boolean isCmccEnabled() {
        return PreferenceUtils.getBoolean("CMCC_ENABLED", false, SP_NAME);
    }

    public static boolean isCarrierSupported(Context context) {
        return PreferenceUtils.getBoolean("CARRIER_SUPPORTED", false, SP_NAME);
    }

    public static boolean isBirthEnabled() {
        return PreferenceUtils.getBoolean("BIRTHDAY_PENDING", false, SP_NAME);
    }

    /**
     * Reads AVATAR_CHANGED, the key setAvatarChanged writes.
     */
    public static boolean isAvatarModified() {
        return PreferenceUtils.getBoolean("AVATAR_CHANGED", false, SP_NAME);
    }

    public static boolean isAutoLoginEnabled() {
        return PreferenceUtils.getBoolean("AUTO_LOGIN_ENABLED", false, SP_NAME);
    }

    public static boolean hasSession(Context context) {
        return PreferenceUtils.getBoolean("HAS_SESSION", false, SP_NAME);
    }

    public static boolean hasSecureFlag(Context context) {
        return PreferenceUtils.getBoolean("SECURE_FLAG", false, SP_NAME);
    }

    public static boolean hasBoundPhone(Context context) {
        return PreferenceUtils.getBoolean("BOUND_PHONE", false, SP_NAME);
    }

    public static boolean hasAutoLoginFlag(Context context) {
        return PreferenceUtils.getBoolean("AUTO_LOGIN_FLAG", false, SP_NAME);
    }

    /**
     * FINGER_AUTH_TYPE, stored by setAuthType; 0 when nothing was stored.
     */
    public static int getFingerAuthMode() {
        return PreferenceUtils.getInt("FINGER_AUTH_TYPE", 0, SP_NAME);
    }

    /**
     * Gives 0 when the key was never written, which is neither 1 nor 2, so a caller can tell an
     * unset status from either stored value.
     */
    public static int getFingerStatus() {
        return PreferenceUtils.getInt("FINGER_STATUS", 0, SP_NAME);
    }

    public static int getGuideCloseCount() {
        return PreferenceUtils.getInt("GUIDE_CLOSE_COUNT", 0, SP_NAME);
    }

    /**
     * The count setGuideShowCount last stored, 0 before the first store; getGuideShowTime and
     * setGuideShowTime keep the time the same way.
     */
    public static int getGuideShowCount() {
        return PreferenceUtils.getInt("GUIDE_SHOW_COUNT", 0, SP_NAME);
    }

    public static int getSimState(Context context) {
        return PreferenceUtils.getInt("SIM_STATE", 0, SP_NAME);
    }

    public static int getApiLevel(Context context) {
        return PreferenceUtils.getInt("API_LEVEL", 0, SP_NAME);
    }

    public static long getFirstCheckTime() {
        return PreferenceUtils.getLong("FIRST_CHECK_TIME", 0L, SP_NAME);
    }

    public static long getGuideShowTime() {
        return PreferenceUtils.getLong("GUIDE_SHOW_TIME", 0L, SP_NAME);
    }

    /**
     * Reads FINGER_CHECK_TIME, written by setFingerCheckTime; FIRST_CHECK_TIME is a separate entry
     * behind getFirstCheckTime and setFirstCheckTime.
     */
    public static long getLastCheckTime() {
        return PreferenceUtils.getLong("FINGER_CHECK_TIME", 0L, SP_NAME);
    }

    public static long getSavedStamp() {
        return PreferenceUtils.getLong("SAVED_STAMP", 0L, SP_NAME);
    }

    /**
     * Reads FINGER_STATUS_CODE, the string setFingerStatusCode stores, or the empty string when
     * none was stored.
     */
    public static String getErrorCode() {
        return PreferenceUtils.getString("FINGER_STATUS_CODE", "", SP_NAME);
    }

    public static String getPhoneNumber() {
        return PreferenceUtils.getString("PHONE_NUMBER", "", SP_NAME);
    }

    /**
     * LOGIN_COOKIE as stored; an absent entry comes back as the empty string, not null.
     */
    public static String readCookie() {
        return PreferenceUtils.getString("LOGIN_COOKIE", "", SP_NAME);
    }

    /**
     * Reads LOGIN_ACCOUNT, a different key from readCookie, with the same empty-string default.
     */
    public static String readCookieSecondary() {
        return PreferenceUtils.getString("LOGIN_ACCOUNT", "", SP_NAME);
    }

    /**
     * Each setter writes one key through PreferenceUtils, and every getter on that key sees the
     * new value on its next read.
     */
    public static void setKeystoreSupported(boolean value) {
        PreferenceUtils.saveBoolean("KEYSTORE_SUPPORTED", value, SP_NAME);
    }

    public static void setFidoSupported(boolean value) {
        PreferenceUtils.saveBoolean("FIDO_SUPPORTED", value, SP_NAME);
    }

    public static void setNeedEditAvatar(boolean value) {
        PreferenceUtils.saveBoolean("NEED_EDIT_AVATAR", value, SP_NAME);
    }

    public static void setGuideClosed(boolean value) {
        PreferenceUtils.saveBoolean("GUIDE_CLOSED", value, SP_NAME);
    }

    public static void setVipMissionPending(boolean value) {
        PreferenceUtils.saveBoolean("VIP_MISSION_PENDING", value, SP_NAME);
    }

    public static void setSignEmptyFlag(boolean value) {
        PreferenceUtils.saveBoolean("SIGN_EMPTY_FLAG", value, SP_NAME);
    }

    public static void setSavedFlag(boolean value) {
        PreferenceUtils.saveBoolean("SAVED_FLAG", value, SP_NAME);
    }

    public static void setPasswordVisible(boolean value) {
        PreferenceUtils.saveBoolean("PASSWORD_VISIBLE", value, SP_NAME);
    }

    public static void setNicknamePending(boolean value) {
        PreferenceUtils.saveBoolean("NICKNAME_CHANGED", value, SP_NAME);
    }

    public static void setNeedEditNickname(boolean value) {
        PreferenceUtils.saveBoolean("NEED_EDIT_NICKNAME", value, SP_NAME);
    }

    public static void setGenderPending(boolean value) {
        PreferenceUtils.saveBoolean("GENDER_PENDING", value, SP_NAME);
    }

    public static void setBirthdayRequired(boolean value) {
        PreferenceUtils.saveBoolean("BIRTHDAY_PENDING", value, SP_NAME);
    }

    public static void setBirthdayChanged(boolean value) {
        PreferenceUtils.saveBoolean("BIRTHDAY_CHANGED", value, SP_NAME);
    }

    public static void setAvatarPending(boolean value) {
        PreferenceUtils.saveBoolean("AVATAR_PENDING", value, SP_NAME);
    }

    public static void setAvatarChanged(boolean value) {
        PreferenceUtils.saveBoolean("AVATAR_CHANGED", value, SP_NAME);
    }

    public static void setGuideShowCount(int value) {
        PreferenceUtils.saveInt("GUIDE_SHOW_COUNT", value, SP_NAME);
    }

    public static void setAuthType(int value) {
        PreferenceUtils.saveInt("FINGER_AUTH_TYPE", value, SP_NAME);
    }

    public static void setLoginMode(int value) {
        PreferenceUtils.saveInt("LOGIN_MODE", value, SP_NAME);
    }

    public static void setGuideShowTime(long value) {
        PreferenceUtils.saveLong("GUIDE_SHOW_TIME", value, SP_NAME);
    }

    public static void saveStamp(long value) {
        PreferenceUtils.saveLong("SAVED_STAMP", value, SP_NAME);
    }

    public static void setFirstCheckTime(long value) {
        PreferenceUtils.saveLong("FIRST_CHECK_TIME", value, SP_NAME);
    }

    public static void setFingerCheckTime(long value) {
        PreferenceUtils.saveLong("FINGER_CHECK_TIME", value, SP_NAME);
    }

    public static void setFingerStatusCode(String value) {
        PreferenceUtils.saveString("FINGER_STATUS_CODE", value, SP_NAME);
    }

    public static void saveLastLoginPage(String value) {
        PreferenceUtils.saveString("LAST_LOGIN_PAGE", value, SP_NAME);
    }

    /** 1 when finger login is on for this user, 2 when it is off (read by getFingerStatus). */
    public static void setFingerStatus(int value) {
        PreferenceUtils.saveInt("FINGER_STATUS", value, SP_NAME);
    }

    // for PhoneSettingPwdUI
    /** Whether the personal-info page follows a baseline register's password step. */
    public static boolean isEditPersonalInfoEnabled() {
        // False until EDIT_PERSONAL_INFO_ENABLED is stored as true.
        return PreferenceUtils.getBoolean("EDIT_PERSONAL_INFO_ENABLED", false, SP_NAME);
    }
}

/*
 * Stores the SDK's state as strings, ints and longs under fixed keys in one private
 * SharedPreferences file, opened through the application context. Every string setter goes through
 * put, which stores null as "", and every string getter goes through get, which returns "" for a
 * missing key, so callers cannot tell an unset value from an empty one. Writes use apply, so they
 * show in memory at once and reach disk later without blocking the caller. Several keys are
 * written by more than one setter or read by more than one getter, so these methods share values
 * rather than each owning one.
 */
package com.iqiyi.hcim.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The IM SDK's persistent state, one SharedPreferences file: the saved ConnectConfig, the login
 * account and tokens, session data, connection state and the timing marks the heartbeat reads.
 */
public class ContextUtils {

    /**
     * Every method opens the file by this name, so renaming it makes all previously saved values
     * unreadable.
     */
    private static final String PREFS = "hcim_sdk_prefs";

    private static final String KEY_CONFIG = "config";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_HYDRA_TOKEN = "hydra_token";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_DEVICE_UID = "device_uid";
    private static final String KEY_SDK_VERSION = "sdk_version";
    private static final String KEY_CONN_STATE = "conn_state";
    private static final String KEY_LOGIN_TIME = "login_time";
    private static final String KEY_HEARTBEAT_TIME = "heartbeat_time";
    private static final String KEY_PING_TASK_TIME = "ping_task_time";
    private static final String KEY_HOSTS = "hosts_config";
    private static final String KEY_PINGBACK = "pingback_info";
    private static final String KEY_DATE_TAG = "date_tag";
    private static final String KEY_ENVIRONMENT = "environment";
    private static final String KEY_PUSH_TOKEN = "push_token";

    /**
     * The application context lets callers pass any Context and still reach the same file; a null
     * context throws NullPointerException here.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" instead of null for a missing key, so callers can test results with
     * TextUtils.isEmpty.
     */
    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * Null is stored as "", which later reads the same as an absent key; apply updates memory now
     * and writes to disk asynchronously.
     */
    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value == null ? "" : value).apply();
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    // ---- config ----

    public static void saveConfig(Context context, String json) {
        put(context, KEY_CONFIG, json);
    }

    public static String readConfig(Context context) {
        return get(context, KEY_CONFIG);
    }

    /**
     * The service name of the saved config; "" until ImSdk.init has saved one.
     */
    public static String getConnectorKey(Context context) {
        String json = readConfig(context);
        // With no config saved, or one saved as null or empty, "" is returned without attempting
        // to parse.
        if (TextUtils.isEmpty(json)) return "";
        try {
            // For {"serviceName":"im"} this returns "im"; a missing field gives "" through
            // optString, and malformed JSON reaches the catch below and also gives "".
            return new JSONObject(json).optString("serviceName", "");
        } catch (Exception e) {
            return "";
        }
    }

    // ---- session ----

    public static void putSessionId(Context context, String sessionId) {
        put(context, KEY_SESSION_ID, sessionId);
    }

    public static String readSessionId(Context context) {
        return get(context, KEY_SESSION_ID);
    }

    public static void putHydraToken(Context context, String token) {
        put(context, KEY_HYDRA_TOKEN, token);
    }

    public static void clearSession(Context context) {
        // Only the session id and hydra token are removed, in one edit so they go together; the
        // auth token, account and user id stay.
        prefs(context).edit().remove(KEY_SESSION_ID).remove(KEY_HYDRA_TOKEN).apply();
    }

    // ---- account and tokens ----

    public static String getAuthToken(Context context) {
        return get(context, KEY_AUTH_TOKEN);
    }

    public static void setAuthToken(Context context, String token) {
        put(context, KEY_AUTH_TOKEN, token);
    }

    /**
     * This method, setAuthToken and saveToken all write KEY_AUTH_TOKEN, so whichever runs last
     * wins.
     */
    public static void saveAuthToken(Context context, String token) {
        setAuthToken(context, token);
    }

    public static String getUserId(Context context) {
        return get(context, KEY_USER_ID);
    }

    public static void setUserId(Context context, String userId) {
        put(context, KEY_USER_ID, userId);
    }

    /**
     * The logged-in account; it is also the user id the HTTP services send.
     */
    public static void saveAccount(Context context, String account) {
        // The account goes into both keys, so getUserId returns the account until setUserId stores
        // a different value.
        put(context, KEY_ACCOUNT, account);
        put(context, KEY_USER_ID, account);
    }

    /**
     * The token of the logged-in account; relogin reads it back as the auth token.
     */
    public static void saveToken(Context context, String token) {
        put(context, KEY_AUTH_TOKEN, token);
    }

    public static void saveExtra(Context context, String extra) {
        put(context, KEY_EXTRA, extra);
    }

    public static String getExtra(Context context) {
        return get(context, KEY_EXTRA);
    }

    /**
     * The account messages are sent from.
     */
    public static String getClientId(Context context) {
        // getClientId, getUid and getAccount all read KEY_ACCOUNT, so each returns what
        // saveAccount last stored.
        return get(context, KEY_ACCOUNT);
    }

    public static String getUid(Context context) {
        return get(context, KEY_ACCOUNT);
    }

    /**
     * The saved account, the SDK's default identity at start.
     */
    public static String getAccount(Context context) {
        return get(context, KEY_ACCOUNT);
    }

    public static String getPushToken(Context context) {
        return get(context, KEY_PUSH_TOKEN);
    }

    // ---- device ----

    public static void saveDeviceUid(Context context, String uid) {
        put(context, KEY_DEVICE_UID, uid);
    }

    public static void saveSdkVersion(Context context, String version) {
        put(context, KEY_SDK_VERSION, version);
    }

    // ---- connection state ----

    public static int readConnState(Context context) {
        // Returns 6000 when no state has been written yet.
        return prefs(context).getInt(KEY_CONN_STATE, 6000);
    }

    public static void writeConnState(Context context, int state) {
        prefs(context).edit().putInt(KEY_CONN_STATE, state).apply();
    }

    // ---- timing ----

    public static void saveLoginTime(Context context, long time) {
        putLong(context, KEY_LOGIN_TIME, time);
    }

    /**
     * When the current connection logged in (elapsedRealtime).
     */
    public static long getConnectTime(Context context) {
        // Reads the key saveLoginTime writes, and returns 0 until one has been saved.
        return prefs(context).getLong(KEY_LOGIN_TIME, 0L);
    }

    public static void saveHeartbeatTime(Context context, long time) {
        putLong(context, KEY_HEARTBEAT_TIME, time);
    }

    public static void savePingTaskTime(Context context, long time) {
        putLong(context, KEY_PING_TASK_TIME, time);
    }

    /**
     * When the ping task was last started (elapsedRealtime).
     */
    public static long getLastPingTime(Context context) {
        // Reads the key savePingTaskTime writes, and returns 0 until one has been saved.
        return prefs(context).getLong(KEY_PING_TASK_TIME, 0L);
    }

    // ---- misc ----

    public static void saveHostsConfig(Context context, String json) {
        put(context, KEY_HOSTS, json);
    }

    public static String getHostsConfig(Context context) {
        return get(context, KEY_HOSTS);
    }

    public static void savePingBackInfo(Context context, String json) {
        put(context, KEY_PINGBACK, json);
    }

    public static String getPingBackInfo(Context context) {
        return get(context, KEY_PINGBACK);
    }

    public static String getDateTag(Context context) {
        return get(context, KEY_DATE_TAG);
    }

    public static void setDateTag(Context context, String dateTag) {
        put(context, KEY_DATE_TAG, dateTag);
    }

    public static String getEnvironmentName(Context context) {
        return get(context, KEY_ENVIRONMENT);
    }
}

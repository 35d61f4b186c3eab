package com.iqiyi.passportsdk.interflow.core;

import org.json.JSONArray;

/**
 * The interflow switches: whether interflow login is enabled, whether this device registered with
 * it (module action 306), and the list of apps allowed to ask for an authorization (requestAuthlist).
 */
public class InterflowEntry {
    private static volatile boolean enabled;
    private static volatile boolean deviceRegistered;
    private static volatile JSONArray authList = new JSONArray();

    public static void setEnabled(boolean enabled) {
        InterflowEntry.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setDeviceRegistered(boolean registered) {
        deviceRegistered = registered;
    }

    public static boolean isDeviceRegistered() {
        return deviceRegistered;
    }

    /** Replaces the list of authorized callers. */
    public static void load(JSONArray list) {
        authList = list;
    }

    public static JSONArray getAuthList() {
        return authList;
    }
}

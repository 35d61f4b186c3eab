/*
 * Each getter wraps its platform calls in a catch of Throwable, so a missing permission, a missing
 * system service or a platform refusal turns into "" rather than an exception. getImei and
 * getMacAddress never return null. getCurrentProcessName tries the API 28+ static lookup first and
 * falls back to scanning the running processes.
 */
package com.velreren.utils.common.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Device identifiers the platform lets the app read; "" where it refuses.
 */
public class DeviceUtils {
    /** Placeholder addresses the platform hands out instead of the real one. */
    public static final Set<String> INVALID_MAC_ADDRESSES = new HashSet<>(Arrays.asList(
            "02:00:00:00:00:00", "00:00:00:00:00:00"));

    /**
     * getDeviceId throws SecurityException when the caller lacks the phone-state permission; that
     * case lands in the catch below and gives "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // A null service (no telephony on the device) is handled below rather than
            // dereferenced.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Needs the application context's WifiManager; getConnectionInfo is read twice, and a null
     * from either call gives "".
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
            // The match against the placeholder set is exact, so "02:00:00:00:00:00" gives ""
            // while any other string passes through unchanged.
            return mac == null || INVALID_MAC_ADDRESSES.contains(mac) ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Returns "" when neither lookup finds a name, so callers comparing against a process name
     * must expect an empty string.
     */
    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Only reached on API 28+, where the name can be read without asking ActivityManager.
            String name = Application.getProcessName();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
            if (list != null) {
                // The running list covers several processes, so the entry is picked by matching
                // this process's pid.
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // Reached when the list is null, holds no entry with our pid, or the lookup threw.
        return "";
    }
}

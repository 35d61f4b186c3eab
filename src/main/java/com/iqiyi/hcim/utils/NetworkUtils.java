package com.iqiyi.hcim.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Byte, network, process and id helpers shared by the IM SDK.
 */
public class NetworkUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final String ALPHANUM = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---- bytes ----

    public static String toHex(byte[] bytes) {
        if (bytes == null) return "";
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    public static String bytesToHex(byte[] bytes) {
        return toHex(bytes);
    }

    public static String bytesToString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) builder.append(", ");
            builder.append(bytes[i]);
        }
        return builder.append(']').toString();
    }

    public static byte[] concat(byte[] first, byte[] second) {
        if (first == null) return second == null ? new byte[0] : second;
        if (second == null) return first;
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static byte[] concatBytes(byte[] first, byte[] second) {
        return concat(first, second);
    }

    // ---- network ----

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) return null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 0 when a network is connected, -1 otherwise.
     */
    public static int getNetworkStatus(ConnectivityManager connectivityManager) {
        if (connectivityManager == null) return -1;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null && info.isConnected()) ? 0 : -1;
    }

    /**
     * "wifi", "mobile", another type name in lower case, or "none".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return "none";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return "mobile";
        String name = info.getTypeName();
        return name == null ? "unknown" : name.toLowerCase(Locale.US);
    }

    public static String getLocalIp(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getIpAddress(Context context) {
        return getLocalIp(context);
    }

    /**
     * Hosts given with an explicit port ("host:8080") are spoken to over plain http.
     */
    public static boolean isHttpHost(String host) {
        if (TextUtils.isEmpty(host)) return false;
        return host.contains(":");
    }

    // ---- process and app state ----

    public static String getCurrentProcessName(Context context) {
        int pid = Process.myPid();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) return info.processName;
                }
            }
        } catch (Exception ignored) {
        }
        return context.getApplicationInfo() != null && context.getApplicationInfo().processName != null
                ? context.getApplicationInfo().processName : context.getPackageName();
    }

    public static boolean isCurrentProcess(Context context, String processName) {
        return TextUtils.equals(getCurrentProcessName(context), processName);
    }

    public static boolean isRunningForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes == null) return false;
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isAppActive(Context context) {
        return context != null && isRunningForeground(context);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageRunning(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes == null) return false;
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName != null && info.processName.startsWith(packageName)) return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    // ---- misc ----

    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ALPHANUM.charAt(RANDOM.nextInt(ALPHANUM.length())));
        }
        return builder.toString();
    }

    public static void sleep(long duration, TimeUnit unit) {
        try {
            unit.sleep(duration);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A message id unique to this sender: MD5 of the recipient, the content, the time and a
     * random part.
     */
    public static String createMessageId(Context context, String to, String content) {
        String seed = to + "|" + content + "|" + System.nanoTime() + "|" + randomString(8);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(seed.getBytes("UTF-8")));
        } catch (Exception e) {
            return randomString(32);
        }
    }

    /**
     * The auth type code sent with HTTP messages (1, the SDK's token auth).
     */
    public static int getAtype() {
        return 1;
    }

    public static String describe(Throwable throwable) {
        return throwable == null ? "" : throwable.getClass().getSimpleName() + ": ";
    }

    /**
     * Long strings are cut to 512 characters for the log.
     */
    public static String toLogString(String value) {
        if (value == null) return "null";
        return value.length() > 512 ? value.substring(0, 512) + "..." : value;
    }
}

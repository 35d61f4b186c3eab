/*
 * Static helpers the passport pages call for device, network, text and file checks. They turn
 * Android connectivity and telephony state into numeric string codes, read ROM vendor versions
 * through the hidden SystemProperties class, validate and measure text, and read files as text.
 * The one shared field here is fileLocks: readFile takes a per-path read lock from it through
 * getFileLock and drops idle entries through removeFileLock after each read. Many failures are
 * logged or ignored and answered with a default value ("", -1 or a caller default) instead of
 * being thrown.
 */
package com.iqiyi.passportsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.iqiyi.passport.util.PBUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

public class NetworkUtils extends PBUtils {

    /**
     * Only null and "" give false; the characters are not examined, so "abc" or " " also give
     * true.
     */
    public static boolean isDigits(String value) {
        return value != null && !"".equals(value);
    }

    /**
     * String.valueOf turns a null obj into the text "null", which is not empty, so only an object
     * whose toString is "" gets defaultEmptyStr.
     */
    public static String valueOrDefault(Object obj, String defaultEmptyStr) {
        if (TextUtils.isEmpty(String.valueOf(obj))) {
            return defaultEmptyStr;
        }

        return String.valueOf(obj);
    }

    /**
     * Parses the object's text as a decimal int: "42" gives 42, while "4.2", "" or a value beyond
     * int range throws NumberFormatException, which is logged under PsdkUtils and answered with
     * defaultInt.
     */
    public static int parseIntOrDefault(Object obj, int defaultInt) {
        if (obj == null) {
            return defaultInt;
        }

        int result;
        try {
            result = Integer.parseInt(String.valueOf(obj));
        } catch (Exception e) {
            LogBuffer.log("PsdkUtils", e.getMessage());
            result = defaultInt;
        }
        return result;
    }

    public static boolean isEmail(String mail) {
        return Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")
                .matcher(mail).matches();
    }

    /**
     * Root is reported when a file named su exists in any of the five directories; they are
     * checked in turn and the first hit returns true at once.
     */
    public static boolean isRooted() {

        String binPath = "/system/bin/";
        String xBinPath = "/system/xbin/";
        String[] paths = new String[]{"/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/"};

        if (new File(binPath + "su").exists()) {
            return true;
        }

        if (new File(xBinPath + "su").exists()) {
            return true;
        }

        for (String path : paths) {
            if (new File(path + "su").exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Delegates to PBUtils.getAvailableNetworkInfo; a null answer is passed on, and the callers
     * below treat it as no usable network.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        return PBUtils.getAvailableNetworkInfo(context);
    }

    /**
     * Codes: "-999" without a context, "-1" with no network info or an unknown mobile type, "1"
     * Wi-Fi, "25" Bluetooth, "26" VPN, and "-1000" for any other connection type, since that
     * initial value is kept. Mobile connections are refined by the radio type, e.g.
     * NETWORK_TYPE_LTE gives "14".
     */
    public static String getNetworkTypeCode(Context context) {
        if (context == null) {
            return "-999";
        }
        String networkTypeCode = "-1000";
        NetworkInfo networkInfo = NetworkUtils.getNetworkInfo(context);

        if (null == networkInfo) {
            return "-1";
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            networkTypeCode = "1";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = telephonyManager.getNetworkType();
            // The codes do not follow the TelephonyManager constant order (1xRTT is "11", EVDO_0
            // "9", HSPAP "12"), so each one has to be read from its case; types without a case
            // fall to "-1".
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkTypeCode = "2";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    networkTypeCode = "3";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkTypeCode = "4";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    networkTypeCode = "5";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    networkTypeCode = "6";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    networkTypeCode = "7";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkTypeCode = "8";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkTypeCode = "11";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    networkTypeCode = "9";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    networkTypeCode = "10";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkTypeCode = "16";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    networkTypeCode = "13";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkTypeCode = "14";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    networkTypeCode = "15";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkTypeCode = "12";
                    break;
                case TelephonyManager.NETWORK_TYPE_GSM:
                    networkTypeCode = "17";
                    break;
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    networkTypeCode = "18";
                    break;
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    networkTypeCode = "19";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    networkTypeCode = "-1";
                    break;
            }
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
            networkTypeCode = "25";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
            networkTypeCode = "26";
        }

        return networkTypeCode;
    }

    /**
     * MIUI is checked first, then EMUI, then Flyme, and the first match wins; a ROM with none of
     * their markers falls back to getOsVersion.
     */
    public static String getRomVersion() {
        if (isMiui()) {
            return getMiuiVersion();
        } else if (isEmui()) {
            return getEmuiVersion();
        } else if (isFlyme()) {
            return getFlymeVersion();
        } else {
            return getOsVersion();
        }
    }

    /**
     * getSystemProperty answers "" when the property is absent or unreadable, so a non-empty value
     * is the marker.
     */
    public static boolean isMiui() {
        String miui = getSystemProperty("ro.miui.ui.version.name", "");
        return !TextUtils.isEmpty(miui);
    }

    public static String getMiuiVersion() {
        if (isMiui()) {
            return getSystemProperty("ro.miui.ui.version.name", "");
        }

        return "";
    }

    public static boolean isEmui() {
        String emui = getSystemProperty("ro.build.version.emui", "");
        return !TextUtils.isEmpty(emui);
    }

    public static String getEmuiVersion() {
        if (isEmui()) {
            return getSystemProperty("ro.build.version.emui", "");
        }

        return "";
    }

    /**
     * Flyme is recognised when ro.build.display.id contains "flyme" in any case, and
     * getFlymeVersion then returns that whole display id.
     */
    public static boolean isFlyme() {
        return getDisplayId().toLowerCase().contains("flyme");
    }

    public static String getFlymeVersion() {
        if (isFlyme()) {
            return getSystemProperty("ro.build.display.id", "");
        }

        return "";
    }

    private static String getDisplayId() {
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * android.os.SystemProperties is not public SDK API, so it is reached through reflection; get
     * is static, so the Class passed to invoke as receiver is ignored. Any failure is logged and
     * defValue returned.
     */
    private static String getSystemProperty(String key, String defValue) {
        String value = defValue;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defValue));
        } catch (Exception e) {
            LogBuffer.logFormat("PsdkUtils", "getSystemProperty:%s", e.getMessage());
        }

        return value;
    }

    /**
     * 获取系统版本和手机品牌型号等信息
     */
    public static String getSystemInfo() {
        // The result has the shape Android<os version>-<manufacturer>-<product>(<model>).
        StringBuilder builder = new StringBuilder("Android");
        builder.append(getOsVersion()).append("-");
        builder.append(getDeviceBrand()).append("(");
        builder.append(getBuildModel()).append(")");
        return builder.toString();
    }

    public static String getDeviceBrand() {
        return android.os.Build.MANUFACTURER + "-" + android.os.Build.PRODUCT;
    }

    public static String getBuildModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 验证是否为合法的手机格式
     */
    public static boolean isValidPhone(String phoneNum, String filter) {
        return PBUtils.isValidPhone(phoneNum, filter);
    }

    /**
     * 判断是否为合法字符串(合法字符串定义：非全数字)
     */
    public static boolean isValidString(String str) {
        return PBUtils.isNotDigits(str);
    }

    /**
     * 返回字符串按照GBK编码后的字节长度
     */
    public static int getGbkLength(String context) {

        // Null and "" count 0 without encoding. In GBK an ASCII character takes 1 byte and a CJK
        // character 2, so "ab中" gives 4.
        if (TextUtils.isEmpty(context)) {
            return 0;
        }

        int length;
        try {
            length = context.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            // Only when the runtime lacks GBK does the count use the platform default charset,
            // which can differ, e.g. 5 for "ab中" in UTF-8.
            length = context.getBytes().length;
        }
        return length;
    }

    /**
     * 检测手机中是否安装了某个app
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws for a package that is not installed; that exception, like any
            // other, is logged and leaves packageInfo null, so the answer is false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            LogBuffer.log("PsdkUtils", e.getMessage());
        }
        return packageInfo != null;
    }

    /**
     * 返回应用最后一次更新的时间
     */
    public static long getLastUpdateTime(Context context) {
        // -1 stays when the lookup fails; otherwise lastUpdateTime is in milliseconds since the
        // epoch.
        long lastUpdateTime = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            lastUpdateTime = info.lastUpdateTime;
        } catch (Exception e) {
        }
        return lastUpdateTime;
    }

    /**
     * 以字符编码UTF-8方式读取file文件
     *
     * @param file
     *         file文件
     * @return 读出来的内容
     */
    public static String readFile(File file) {
        return readFile(file, "UTF-8");
    }

    /**
     * 以字符编码为encoding方式读取file文件
     *
     * @param file
     *         file文件
     * @param encoding
     *         encoding编码方式
     * @return 读出来的内容
     */
    public static String readFile(File file, String encoding) {
        // A null or missing file reads as "", the same as an empty file or a failed read.
        if (file == null || !file.exists()) {
            return "";
        }

        StringWriter writer = new StringWriter();
        InputStreamReader isReader = null;
        FileInputStream fInputStream = null;
        String fileContent = "";
        ReentrantReadWriteLock readWriteLock;
        // Readers of one path share one ReentrantReadWriteLock, so several may read at once. If
        // taking it throws, the method returns before the try below, whose finally unlocks.
        try {
            readWriteLock = getFileLock(file.getAbsolutePath());
            readWriteLock.readLock().lock();
        } catch (Exception e) {
            return "";
        }
        try {
            fInputStream = new FileInputStream(file);
            // An empty encoding uses the platform default charset; an unsupported one throws
            // inside the try and the result is "".
            if (TextUtils.isEmpty(encoding)) {
                isReader = new InputStreamReader(fInputStream);
            } else {
                isReader = new InputStreamReader(fInputStream, encoding);
            }
            // Reads 4096-char chunks until read returns -1, writing only len chars of each, so a
            // short last chunk adds no stale characters.
            char[] buffer = new char[4 * 1024];
            int len = 0;
            while (-1 != (len = isReader.read(buffer))) {
                writer.write(buffer, 0, len);
            }
            fileContent = writer.toString();
        } catch (Exception e) {
            return "";
        } finally {
            // The finally also runs after the "" return in the catch, so streams are closed and
            // the read lock released on every path past the lock.
            if (isReader != null) {
                closeQuietly(isReader);
            }
            closeQuietly(writer);
            if (fInputStream != null) {
                closeQuietly(fInputStream);
            }
            // Unlocking comes before removeFileLock because removal requires that the calling
            // thread no longer holds the read lock.
            readWriteLock.readLock().unlock();
            removeFileLock(file.getAbsolutePath());
        }
        return fileContent;
    }

    /**
     * One lock per absolute path; both lock helpers synchronize on the map, so each containment
     * check and its put or remove form one step.
     */
    private static final ConcurrentMap<String, ReentrantReadWriteLock> fileLocks = new ConcurrentHashMap<>();

    /**
     * 获取指定文件的锁
     *
     * @param filePath
     *         文件路径
     */
    private static ReentrantReadWriteLock getFileLock(String filePath) {

        // Returns the path's existing lock, or puts and returns a new one, so callers for the same
        // path share one lock object.
        ReentrantReadWriteLock readWriteLock = null;
        synchronized (fileLocks) {
            if (fileLocks.containsKey(filePath)) {
                readWriteLock = fileLocks.get(filePath);
                return readWriteLock;
            } else {
                if (!fileLocks.containsKey(filePath)) {
                    readWriteLock = new ReentrantReadWriteLock();
                    fileLocks.put(filePath, readWriteLock);
                }
                return fileLocks.get(filePath);
            }
        }
    }

    /**
     * 删除指定文件的锁
     *
     * @param filePath
     *         文件路径
     */
    private static void removeFileLock(String filePath) {
        synchronized (fileLocks) {
            if (fileLocks.containsKey(filePath)) {
                ReentrantReadWriteLock lock = fileLocks.get(filePath);
                // The entry goes only when no thread waits on the lock and the calling thread
                // holds neither its read nor its write lock; both hold counts are per current
                // thread.
                if (!lock.hasQueuedThreads() && lock.getReadHoldCount() == 0 && lock.getWriteHoldCount() == 0) {
                    fileLocks.remove(filePath);
                }
            }
        }
    }

    /**
     * Null is ignored and an IOException from close is swallowed; other exceptions still
     * propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The device description sent to the verify center (the same as the passport "envinfo"). */
    public static String getDeviceInfo(android.content.Context context) {
        return com.iqiyi.passport.util.DeviceIdentity.getEnvInfo();
    }

    /** The system HTTP user agent (http.agent), "" when unset. */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    /** A name's length as the passport counts it: GBK bytes (a CJK character counts 2). */
    public static int countChars(String text) {
        // Same as getGbkLength: null or "" gives 0, and "ab中" gives 4.
        return getGbkLength(text);
    }

    // Used by psdk.v.OWV: the Xiaomi login way is offered only on Xiaomi devices.
    public static boolean isXiaomiSupported() {
        // The manufacturer comparison ignores case, so "Xiaomi" and "XIAOMI" both match.
        return "xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    // for LiteOwvView: email login is offered to international users only.
    public static boolean isEmailLoginAvailable(Context context) {
        return com.iqiyi.passport.api.PassportClient.getSdkSettings().isInternational();
    }

    // for PhoneUnderLoginUI, VipUtils.canChangePhone: whether the user has a phone (the passport serves it masked)
    public static boolean isValidPhone(String phone) {
        // Unlike the two-argument isValidPhone, which hands the number to PBUtils, this overload
        // only tests that the text is non-null and non-empty.
        return !TextUtils.isEmpty(phone);
    }

    // for PhoneVerifyCode, PhoneVerifyDeviceUI: an active network that is connected
    public static boolean isNetworkAvailable(Context context) {
        // A null NetworkInfo gives false, as does one that is present but not connected.
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }
}

/*
 * Static helpers for the passport client, grouped by concern: device and process info,
 * null-tolerant Intent extra readers, string, URL, color and number parsing, keyboard control,
 * phone and date checks, and HTML link text. Each method is stateless except for the shared
 * main-thread Handler used by post. Several helpers build on each other: isNullOrEmpty decides
 * emptiness for urlEncode, urlDecode, isDigits and getDeviceName, and getDeviceModel falls back
 * through urlEncode. Most readers catch exceptions and return a default, so callers should check
 * for null, empty or default results rather than expect exceptions.
 */
package com.iqiyi.passport.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.iqiyi.passport.api.PassportClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * description: PassportClient 相关工具方法
 */
public class PBUtils {
    /**
     * Bound to the main looper at class load, so runnables passed to post run on the UI thread no
     * matter which thread calls post.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Dotted package names built at class initialisation; isMainApp, isTvPackage and
     * isQiyiVideoPackage compare Context.getPackageName against them exactly.
     */
    public static final String TV_PACKAGE = "tv|pps|mobile".replace('|', '.');
    public static final String QIYI_VIDEO_PACKAGE = "com|qiyi|video".replace('|', '.');

    /** True when the host app is the video app itself. */
    public static boolean isMainApp(Context context) {
        return context != null && QIYI_VIDEO_PACKAGE.equals(context.getPackageName());
    }

    public static boolean isNullOrEmpty(String s) {
        // The literal text "null", in any case, counts as empty too, so urlEncode("NULL") returns
        // "" and isDigits("null") is false.
        return s == null || "".equals(s) || "null".equalsIgnoreCase(s);
    }

    /**
     * 获得当前进程的名字
     * <p>
     * 通过当前进程的ID，去遍历获取系统运行的App进程的PID，成功的话，则可以获取到App的进程名，
     * 如果不成功，则继续通过另外的方式来获取，（解析cmdline文件的内容来获取）
     *
     * @return 进程的名字
     */
    public static String getProcessName(Context context) {
        // First asks ActivityManager for the process whose pid matches ours; if that throws or
        // finds nothing, it falls back to reading /proc/<pid>/cmdline.
        int pid = android.os.Process.myPid();

        try {
            for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            // ignore
        }

        BufferedReader localBufferedReader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(String.format("/proc/%d/cmdline", android.os.Process.myPid()));
            localBufferedReader = new BufferedReader(fileReader);
            // cmdline is NUL-separated and NUL-padded; trim() strips those trailing NULs as well
            // as whitespace. An empty file makes readLine return null, and the resulting exception
            // is swallowed, so null is returned.
            String result = localBufferedReader.readLine()
                    .trim();
            return result;
        } catch (Exception e) {
            // ignore
        } finally {
            // Both readers are closed separately, each in its own try, so a failure closing one
            // still lets the other close.
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    // ignore
                }
            }

        }
        return null;
    }

    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Exact, case-sensitive match on process name; a null list or missing service
                    // yields false.
                    if (TextUtils.equals(process.processName, processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String getVersionName(Context context) {
        // Stays "" if the package lookup fails, so callers never receive null from here.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {
            Logger.log("PBUtils", "getVersionName:%s", e.getMessage());
        }
        return versionName;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPlatformId() {
        return "21";
    }

    public static String getDeviceName() {
        String retVal = null;
        try {
            // getDefaultAdapter returns null on devices without Bluetooth, and the name read may
            // need a permission; either failure is caught and the model name is used instead.
            retVal = BluetoothAdapter.getDefaultAdapter().getName();
        } catch (Exception e) {
            Logger.log("PBUtils", "getDeviceName:%s", e.getMessage());
        }

        // An empty or "null" adapter name also falls back to the URL-encoded Build.MODEL.
        return isNullOrEmpty(retVal) ? getDeviceModel() : retVal;
    }

    public static String getDeviceModel() {
        return urlEncode(Build.MODEL);
    }

    /**
     * On any failure, including a null input whose getBytes throws, the original argument is
     * returned unchanged instead of a hash.
     */
    public static String md5(String originString) {
        String resultString = originString;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // 由于java字符编码是utf-16 所以要转换成utf-8
            md.update(originString.getBytes("UTF-8"));
            byte[] results = md.digest();
            StringBuilder stringBuffer = new StringBuilder();
            for (int j = 0; j < results.length; j++) {

                // Integer.toHexString drops leading zeros, so a byte 0x0A becomes "a" and is
                // padded to "0a", keeping the result at 32 hex characters for 16 digest bytes.
                if (Integer.toHexString(0xFF & results[j]).length() == 1) {
                    // 不足两位补0
                    stringBuffer.append("0").append(Integer.toHexString(0xFF & results[j]));
                } else {
                    stringBuffer.append(Integer.toHexString(0xFF & results[j]));
                }
            }
            resultString = stringBuffer.toString();
        } catch (Exception e) {
            Logger.log("PBUtils", "md5:%s", e.getMessage());
        }
        return resultString;
    }

    /**
     * The Intent extra readers below wrap each lookup so a null Intent or a failure unparcelling
     * the extras logs and yields null or the given default.
     */
    public static String getStringExtra(Intent intent, String name) {
        String result = null;
        try {
            result = intent.getStringExtra(name);
        } catch (Exception e) {
            Logger.log("getStringExtra", e.getMessage());
        }
        return result;
    }

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        int result = defaultValue;
        try {
            result = intent.getIntExtra(name, defaultValue);
        } catch (Exception e) {
            Logger.log("getIntExtra", e.getMessage());
        }
        return result;
    }

    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            result = intent.getBooleanExtra(name, defaultValue);
        } catch (Exception e) {
            Logger.log("getBooleanExtra", e.getMessage());
        }
        return result;
    }

    public static Bundle getBundleExtra(Intent intent, String name) {
        Bundle result = null;
        try {
            result = intent.getBundleExtra(name);
        } catch (Exception e) {
            Logger.log("getBooleanExtra", e.getMessage());
        }
        return result;
    }

    public static long getLongExtra(Intent intent, String name, long defaultValue) {
        long result = defaultValue;
        try {
            result = intent.getLongExtra(name, defaultValue);
        } catch (Exception e) {
            Logger.log("getLongExtra", e.getMessage());
        }
        return result;
    }

    public static Parcelable getParcelableExtra(Intent intent, String name) {
        Parcelable result = null;
        try {
            result = intent.getParcelableExtra(name);
        } catch (Exception e) {
            Logger.log("getParcelableExtra", e.getMessage());
        }
        return result;
    }

    public static String urlEncode(String text) {
        // Uses the one-argument URLEncoder.encode, which relies on the platform default charset;
        // spaces become "+".
        return isNullOrEmpty(text) ? "" : URLEncoder.encode(text);
    }

    public static String urlDecode(String text) {
        return isNullOrEmpty(text) ? "" : URLDecoder.decode(text);
    }

    public static String appendQueryParam(String url, String queryParam) {
        // Picks the separator from the current URL: "a" gives "a?x=1", "a?" or "a?b=2&" append
        // directly, and "a?b=2" gives "a?b=2&x=1". A null url throws.
        if (url.contains("?")) {
            if (url.endsWith("?") || url.endsWith("&")) {
                return url + queryParam;
            } else {
                return url + "&" + queryParam;
            }
        } else {
            return url + "?" + queryParam;
        }
    }

    public static int parseColor(String str) {
        return parseColorOrDefault(str, 0);
    }

    /**
     * Empty input and strings Color.parseColor rejects, such as "red1", both yield defValue;
     * parseColor passes 0 as that default.
     */
    public static int parseColorOrDefault(String str, int defValue) {
        int result = defValue;
        try {
            if (!TextUtils.isEmpty(str)) {
                result = Color.parseColor(str);
            }
        } catch (Exception e) {
            result = defValue;
        }
        return result;
    }

    /**
     * Convert Dp to Pixel
     */
    public static int dipToPx(Context context, float dp) {
        // Without a Context, density comes from the client's context or, failing that, system
        // resources.
        if (context == null) {
            return dipToPx(dp);
        }
        Resources r = context.getResources();
        float px = (dp * r.getDisplayMetrics().density);
        // Adding 0.5 before the int cast rounds positive values to nearest: 10dp at density 2.75
        // is 27.5, plus 0.5 gives 28.
        return (int) (px + 0.5f);
    }

    public static int dipToPx(float dp) {
        Resources r = null;
        if (PassportClient.getContext() != null) {
            r = PassportClient.getContext().getResources();
        } else {
            r = Resources.getSystem();
        }
        float px = (dp * r.getDisplayMetrics().density);
        return (int) (px + 0.5f);
    }

    public static boolean isTvPackage(Context context) {
        String packageName = context.getPackageName();
        return TV_PACKAGE.equals(packageName);
    }

    public static boolean isQiyiVideoPackage(Context context) {
        String packageName = context.getPackageName();
        return QIYI_VIDEO_PACKAGE.equals(packageName);
    }

    /**
     * Parses the object's string form, so Integer 5 or "5" give 5, while Double 5.0 prints as
     * "5.0" and falls back to defaultValue.
     */
    public static long parseLongOrDefault(Object obj, long defaultValue) {
        if (obj == null) {
            return defaultValue;
        }

        try {
            return Long.parseLong(String.valueOf(obj));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean isWeChatInstalled(Context context) {
        boolean retVal = false;
        try {
            // Any package info result means installed; only NameNotFoundException is caught, so
            // other exceptions reach the caller.
            retVal = context.getPackageManager().getPackageInfo("com.tencent.mm",
                    PackageManager.GET_SIGNATURES) != null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("PBUtils", e.getMessage());
        }
        return retVal;
    }

    public static void showKeyboard(View textView, Activity activity) {
        // Focus is requested first so that getCurrentFocus, used for showSoftInput, is normally
        // this view; if it cannot take focus, whatever view holds focus gets the keyboard.
        textView.requestFocus();
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(activity.getCurrentFocus(), 0);
            }
        }
    }

    /**
     * 隐藏输入法
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The window token of the focused view is what the IME needs; with nothing focused
                // the method does nothing.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isValidPhone(String areaCode, String phone) {
        // Requires a non-empty code and an all-digit number, then checks length by area code: 11
        // digits for 86, 10 for 886, and any non-empty length otherwise.
        if (TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(phone)) {
            return false;
        }

        // 是否纯数字
        if (!isDigits(phone)) {
            return false;
        }

        if ("86".equals(areaCode)) {
            // 中国
            return phone.length() == 11;
        } else if ("886".equals(areaCode)) {
            // 台湾
            return phone.length() == 10;
        } else {
            // 其他地区
            return phone.length() != 0;
        }
    }

    /**
     * 是否是数字
     */
    private static boolean isDigits(String text) {
        if (isNullOrEmpty(text)) {
            return false;
        }
        // "[0-9]*" must match the whole string through matches(); the empty string would pass,
        // which is why the isNullOrEmpty guard comes first.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(text);
        return isNum.matches();

    }

    /**
     * 是否不是数字
     */
    public static boolean isNotDigits(String text) {
        return !isDigits(text);
    }

    /**
     * The under-24-hours check alone is not enough, since 23:00 and 01:00 next day are two hours
     * apart, so local epoch days are compared as well.
     */
    public static boolean isSameDay(long time1, long time2) {
        // 小于一天，且是同一天
        return Math.abs(time1 - time2) < 24 * 60 * 60 * 1000
                && (toEpochDay(time1) == toEpochDay(time2));
    }

    public static long toEpochDay(long timestamp) {
        // Shifts the UTC timestamp by the default zone offset before dividing by a day in
        // milliseconds: at UTC+8, 57,600,000 plus 28,800,000 is 86,400,000, which is local day 1.
        return (timestamp + TimeZone.getDefault().getOffset(timestamp)) / (24 * 60 * 60 * 1000);
    }

    /**
     * Returns null when there is no active network, it is not available, or the lookup throws, for
     * example on a null context.
     */
    public static NetworkInfo getAvailableNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return networkInfo;
            }
        } catch (Exception ignored) {

        }
        return null;
    }

    public static void setHtmlText(TextView textView, String text, int color) {
        if (textView == null) {
            return;
        }

        // Each HTML link is swapped for a WebViewSpan over the same range plus a color span, so
        // clicks go through openPage rather than the default link handler.
        SpannableString spannableString = new SpannableString(Html.fromHtml(text));
        URLSpan[] spans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        if (spans != null) {
            for (URLSpan urlSpan : spans) {
                int start = spannableString.getSpanStart(urlSpan);
                int end = spannableString.getSpanEnd(urlSpan);
                String url = urlSpan.getURL();
                // The URLSpan is removed before the new spans are set, so only one clickable span
                // covers the link text.
                spannableString.removeSpan(urlSpan);
                spannableString.setSpan(new WebViewSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        textView.setText(spannableString);
        // A transparent highlight hides the press background, and LinkMovementMethod is what
        // routes touches to the ClickableSpan.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Clickable link span that hands its URL to the SDK settings' openPage as a webview request.
     */
    private static class WebViewSpan extends ClickableSpan {
        private String url;

        public WebViewSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint drawState) {
            // Overriding without calling super skips ClickableSpan's default link color and
            // underline, leaving the color to the ForegroundColorSpan set in setHtmlText.
            drawState.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // openPage receives action "webview", a null title and the link URL under these keys.
            bundle.putString("action", "webview");
            bundle.putString("title", null);
            bundle.putString("url", url);

            PassportClient.getSdkSettings().openPage(bundle);
        }
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Two nulls are equal, one null is not; otherwise String.equals decides.
     */
    public static boolean isEqualNullable(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }

        if (s1 == null || s2 == null) {
            return false;
        }

        return s1.equals(s2);
    }

    public static boolean isSpecialDevice() {
        // Each row is brand, model and OS release string; a device matches only if all three equal
        // the Build values, ignoring case.
        String[][] devices = new String[][]{
                {"nubia", "NX616J", "8.1.0"},
                {"GIONEE", "GIONEE M7", "7.1.1"},
                {"GIONEE", "GIONEE S11", "7.1.1"},
                {"google", "Pixel 3", "9"},

                {"HONOR", "HRY-AL00a", "9"},
                {"HONOR", "PLK-AL10", "6.0"},
                {"HUAWEI", "EVR-AL00", "9"},

                {"HUAWEI", "EML-AL00", "8.1.0"},
                {"HUAWEI", "VOG-AL00", "9"},
                {"HUAWEI", "JKM-AL00a", "8.1.0"},

                {"Lenovo", "Lenovo L78071", "9"},
                {"Letv", "Letv X500", "6.0"},
                {"OPPO", "OPPO A59s", "5.1"},

                {"OPPO", "PBEM00", "8.1.0"},
                {"samsung", "SM-N9500", "7.1.1"},
                {"samsung", "SM-N9600", "8.1.0"},

                {"samsung", "SM-G9650", "8.0.0"},
                {"vivo", "V1821A", "9"},
                {"vivo", "V1731CA", "8.1.0"},

                {"vivo", "V1732A", "8.1.0"},
                {"vivo", "vivo Y83A", "8.1.0"},
                {"vivo", "vivo Y85A", "8.1.0"},

                {"vivo", "V1818CA", "8.1.0"},
                {"vivo", "vivo Z1", "8.1.0"},
                {"ZTE", "ZTE V1000", "9"}
        };

        // SDK_INT holds the brand, PRODUCT the model and MODEL the OS release; they are compared
        // against columns 0, 1 and 2 in that order.
        String SDK_INT = Build.BRAND;
        String PRODUCT = Build.MODEL;
        String MODEL = Build.VERSION.RELEASE;

        for (String[] device : devices) {

            if (device[0].equalsIgnoreCase(SDK_INT)
                    && device[1].equalsIgnoreCase(PRODUCT)
                    && device[2].equalsIgnoreCase(MODEL)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same rule as isNullOrEmpty, so "null" text is treated as empty here too.
     */
    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }
}

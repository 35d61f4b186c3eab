/*
 * Detects which vendor push channel the device supports and returns it as a local type code
 * string. getPushType checks vendors in a fixed order and delegates to per-vendor probes. The
 * Huawei and MIUI probes cache their result in push preferences, while the ColorOS and Vivo probes
 * ask the vendor SDKs directly on every call. getEmuiVersion reads the EMUI version system
 * property through reflection and reduces it to a major.minor float.
 */
package com.iqiyi.pushsdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Properties;

public class PushSdkUtils {
    private static String cachedPushType;
    private static String cachedRomName;
    private static String emptyValue = "";

    public static String resolvePushType(Context context) {
        return getPushType(context);
    }

    /**
     * The default "4" means a MIUI match and no match at all both give the same code.
     */
    public static String getPushType(Context context) {
        String push = "4";
        // The first vendor that matches wins: Huawei, then ColorOS, then MIUI, then Vivo.
        if (isHuawei(context)) {
            push = "5";
        } else if (isColorOs(context)) {
            push = "6";
        } else if (isMiui(context)) {
            push = "4";
        } else if (isVivo(context)) {
            push = "8";
        }
        return push;
    }

    public static boolean isColorOs(Context context) {
        return com.coloros.mcssdk.PushManager.isSupportPush(context);
    }

    public static boolean isVivo(Context context) {
        return com.vivo.push.PushClient.getInstance(context).isSupport();
    }

    public static boolean isMiui(Context context) {
        // Only a cached true skips detection; a cached false or a missing key runs the probe
        // again.
        if (PushPreferences.getPushPrefs(context).contains("KEY_SHOW_USE_MIUI_PUSH") && PushPreferences.getBoolean(context, "KEY_SHOW_USE_MIUI_PUSH", false)) {
            return true;
        }
        Properties prop = new Properties();

        FileInputStream fis = null;
        boolean isMiui = false;

        try {
            // The vendor properties are read from build.prop in the system root directory.
            File fileProp = new File(Environment.getRootDirectory(), "build.prop");
            fis = new FileInputStream(fileProp);
            prop.load(fis);

            if (prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null) {
                isMiui = true;
            }

            PushPreferences.putBoolean(context, "KEY_SHOW_USE_MIUI_PUSH", isMiui);

        } catch (IOException e) {
            // If build.prop cannot be read, the code runs the getprop command and treats any
            // non-empty output line as MIUI.
            Process process = null;
            BufferedReader reader = null;
            try {
                process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.code");
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = reader.readLine();
                isMiui = false;
                if (null != line && line.length() > 0) {
                    Log.i("PushSdkUtils", "miui.ui.version.code:" + line);
                    isMiui = true;
                } else {
                    Log.e("PushSdkUtils", "miui.ui.version.code is null");
                }
                PushPreferences.putBoolean(context, "KEY_SHOW_USE_MIUI_PUSH", isMiui);
            } catch (Exception ex) {
                Log.e("PushSdkUtils", "error occurs!");
                ex.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException closeEx) {
                        closeEx.printStackTrace();
                    }
                }
                if (process != null) {
                    process.destroy();
                }
            }

        } finally {

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 出现任何异常时都返回当前的检测结果
            return isMiui;
        }
    }

    public static boolean isHuawei(Context context) {
        // As with MIUI, only a cached true short-circuits; every other path stores the fresh
        // result.
        if (PushPreferences.getPushPrefs(context).contains("KEY_SHOW_USE_HUAWEI_PUSH") && PushPreferences.getBoolean(context, "KEY_SHOW_USE_HUAWEI_PUSH", false)) {
            return true;
        }
        float emuiVersion = getEmuiVersion();
        // The cut-off is EMUI 4.1, so a version that parses to 4.0 stores false and 4.1 stores
        // true.
        if (emuiVersion >= 4.1F) {
            PushPreferences.putBoolean(context, "KEY_SHOW_USE_HUAWEI_PUSH", true);
            return true;
        }
        PushPreferences.putBoolean(context, "KEY_SHOW_USE_HUAWEI_PUSH", false);
        return false;
    }

    public static float getEmuiVersion() {
        float emuiversion = -1;
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored.
            String version = (String) method.invoke(spClz, "ro.build.version.emui");
            Log.d("PushSdkUtils", "get EMUI version is:" + version);
            if (!TextUtils.isEmpty(version)) {
                if (version.contains("EmotionUI")) {
                    // A value naming EmotionUI starts at 0 and is overwritten only if digits
                    // follow.
                    emuiversion = 0;
                }
                // Every character except digits and dots is removed. For example,
                // "EmotionUI_4.1.2" becomes "4.1.2", which the next steps reduce to 4.1.
                String segs = version.replaceAll("[^.\\d]", "");
                if (null != segs && segs.length() > 0) {
                    String[] segments = segs.split("\\.");
                    if (null != segments && segments.length > 0) {
                        if (segments.length == 1) {
                            emuiversion = Float.parseFloat(segments[0]);
                        } else {
                            emuiversion = Float.parseFloat(segments[0] + "." + segments[1]);
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            Log.d("PushSdkUtils", " getEmuiVersion wrong, ClassNotFoundException");
        } catch (LinkageError e) {
            Log.d("PushSdkUtils", " getEmuiVersion wrong, LinkageError");
        } catch (NoSuchMethodException e) {
            Log.d("PushSdkUtils", " getEmuiVersion wrong, NoSuchMethodException");
        } catch (NullPointerException e) {
            Log.d("PushSdkUtils", " getEmuiVersion wrong, NullPointerException");
        } catch (NumberFormatException e) {
            Log.d("PushSdkUtils", " getEmuiVersion wrong, NumberFormatException");
        } catch (Exception e) {
            Log.d("PushSdkUtils", " getEmuiVersion wrong");
        }
        // Returns -1 when the property is empty or any step fails, which falls below the Huawei
        // threshold.
        return emuiversion;
    }
}

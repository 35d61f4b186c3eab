/*
 * Supplies the app key, the device id and a map of common request parameters, preferring values
 * from an optional DefaultSendCallback provider set through setProvider. When there is no provider
 * or it returns an empty value, the app key falls back to a fixed placeholder, and the device id
 * falls back to DeviceIdCache and then to FallbackDeviceId. getCommonParams puts the provider's
 * extra params in first and then writes the built-in keys, so those keys replace any extras with
 * the same name.
 */
package org.velreren.video.v2.params;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.velreren.video.Environment2;
import org.velreren.video.util.AppInfo;
import org.velreren.video.util.FallbackDeviceId;
import org.velreren.video.util.device.DeviceIdCache;
import org.velreren.video.v2.DefaultSendCallback;

public class CommonParams {
    /**
     * Null until setProvider is called, and each accessor checks for null before using it.
     */
    private static DefaultSendCallback provider;

    public static void setProvider(DefaultSendCallback provider) {
        CommonParams.provider = provider;
    }

    public static String getAppKey() {
        if (provider != null) {
            String appKey = provider.getAppKey();
            if (!TextUtils.isEmpty(appKey)) {
                return appKey;
            }
        }
        return "YOUR_APP_KEY";
    }

    public static String getDeviceId(Context context) {
        if (provider != null) {
            String deviceId = provider.getDeviceId(context);
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        }

        String detail;
        // The cache is initialised on first use, so later calls read it directly.
        if (DeviceIdCache.isReady()) {
            detail = DeviceIdCache.getCachedDeviceId();
        } else {
            DeviceIdCache.initDeviceId(context);
            detail = DeviceIdCache.getCachedDeviceId();
        }
        // Handles the cache producing an empty id even after initialisation.
        if (TextUtils.isEmpty(detail)) {
            detail = FallbackDeviceId.getFallbackDeviceId(context);
        }
        return detail;
    }

    public static Map<String, String> getCommonParams(Context context) {
        // LinkedHashMap keeps insertion order, so the extras come first and the built-in keys
        // follow.
        Map<String, String> map = new LinkedHashMap<>();

        if (provider != null) {
            // 添加额外的公共参数
            Map<String, String> extraParams = provider.getExtraParams(context);
            if (extraParams != null && !extraParams.isEmpty()) {
                map.putAll(extraParams);
            }
        }

        map.put("app_k", getAppKey());
        map.put("app_v", AppInfo.getAppVersion(context));
        map.put("sdk_v", Environment2.getSdkVersion());
        map.put("dev_os", Build.VERSION.RELEASE);
        // The model name is URI-encoded because it can contain spaces or other reserved
        // characters.
        map.put("dev_ua", Uri.encode(Build.MODEL));
        return map;
    }
}

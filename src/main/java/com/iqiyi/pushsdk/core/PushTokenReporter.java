package com.iqiyi.pushsdk.core;

import android.content.Context;
import android.net.Uri;

import com.iqiyi.pushsdk.PushHttpClient;
import com.iqiyi.pushsdk.PushPreferences;
import com.iqiyi.pushsdk.PushSdkManager;
import com.iqiyi.pushsdk.config.PushConfig;
import com.iqiyi.pushsdk.log.PushLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Sends the vendor token of this device to the push service, so the service can reach it.
 */
public class PushTokenReporter {
    static final String REPORT_URL = "http://push.example/apis/push/token.action";

    private static boolean debug = false;
    private static PushHttpClient httpClient;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * userIdKey names the token's field for its channel ("xiaoMiPushUserID"...); the token comes
     * URI-encoded. The reported token is kept in prefs under that key once the service accepts it.
     * retry: whether this call repeats an earlier report.
     */
    public static void reportToken(final Context context, final String userIdKey, final String token,
                                   boolean retry, String localPushType) {
        PushConfig config = PushSdkManager.getConfig();
        if (config == null || context == null || userIdKey == null || userIdKey.isEmpty()) {
            PushLogger.log("PushTokenReporter", "reportToken skipped: no config or unknown channel");
            return;
        }
        String url = Uri.parse(REPORT_URL).buildUpon()
                .appendQueryParameter("app_id", config.getAppId())
                .appendQueryParameter("device_id", config.getDeviceId())
                .appendQueryParameter("platform", String.valueOf(config.getType()))
                .appendQueryParameter("app_version", config.getAppVersion())
                .appendQueryParameter("os_version", config.getOsVersion())
                .appendQueryParameter("user_id", config.getUserId())
                .appendQueryParameter("push_type", localPushType)
                .appendQueryParameter("retry", retry ? "1" : "0")
                .appendQueryParameter("debug", debug ? "1" : "0")
                .build().toString()
                // the token is already URI-encoded
                + "&" + userIdKey + "=" + token;
        synchronized (PushTokenReporter.class) {
            if (httpClient == null) {
                httpClient = new PushHttpClient();
            }
        }
        httpClient.request(context, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushLogger.log("PushTokenReporter", "report token failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = response.isSuccessful();
                response.close();
                PushLogger.log("PushTokenReporter", "report token " + (ok ? "ok" : "failed " + response.code()));
                if (ok) {
                    PushPreferences.putString(context, userIdKey, Uri.decode(token));
                }
            }
        });
    }
}

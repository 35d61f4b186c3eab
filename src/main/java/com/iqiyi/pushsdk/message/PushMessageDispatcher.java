/*
 * Turns push JSON into a target page code and sends one pingback per push event. dispatch and
 * sendPingback both go through report, which takes the message id from the raw text and adds
 * action, target page and channel as query values. When PushSdkManager has a config, report also
 * adds the app and device ids. It then hands the url to one lazily built PushHttpClient that every
 * call shares, and the outcome is only logged.
 */
package com.iqiyi.pushsdk.message;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.pushsdk.PushHttpClient;
import com.iqiyi.pushsdk.PushSdkManager;
import com.iqiyi.pushsdk.config.PushConfig;
import com.iqiyi.pushsdk.log.PushLogger;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reads a push's target page (its feature code "fc") and reports what happened to a push
 * (clicked, or an IM push received) to the push service's pingback path.
 */
public class PushMessageDispatcher {
    static final String PINGBACK_URL = "http://push.example/apis/push/pingback.action";

    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static final PushMessageDispatcher instance = new PushMessageDispatcher();
    private PushHttpClient httpClient;

    private PushMessageDispatcher() {
    }

    public static PushMessageDispatcher getInstance() {
        return instance;
    }

    /**
     * The "fc" field of the push JSON, or "" when the text is empty, not JSON or has none.
     */
    public static String parseMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        try {
            // optString returns the default for a missing key, so {"id":1} yields "" and only text
            // that is not a JSON object reaches the catch.
            return new JSONObject(msg).optString("fc", "");
        } catch (Exception e) {
            PushLogger.log("PushMessageDispatcher", "parseMessage e = " + e);
            return "";
        }
    }

    /** A clicked notification: reported as "click". */
    public void dispatch(Context context, PushMessage message) {
        report(context, message, "click");
    }

    /** A received IM push: reported as "arrive". */
    public void sendPingback(Context context, PushMessage message) {
        report(context, message, "arrive");
    }

    private void report(Context context, PushMessage message, String action) {
        String id = "";
        // A message that is not a JSON object leaves id as "", and the pingback is still sent with
        // an empty msg_id.
        try {
            id = new JSONObject(message.getMessage()).optString("id", "");
        } catch (Exception ignored) {
        }
        // Uri.Builder encodes each value, so a click on a message {"id":"42"} gives a query
        // starting action=click&msg_id=42; a null target page is sent as an empty fc.
        Uri.Builder url = Uri.parse(PINGBACK_URL).buildUpon()
                .appendQueryParameter("action", action)
                .appendQueryParameter("msg_id", id)
                .appendQueryParameter("fc", message.getTargetPage() == null ? "" : message.getTargetPage())
                .appendQueryParameter("channel", message.getChannel());
        // Without a config the url simply lacks app_id and device_id.
        PushConfig config = PushSdkManager.getConfig();
        if (config != null) {
            url.appendQueryParameter("app_id", config.getAppId())
                    .appendQueryParameter("device_id", config.getDeviceId());
        }
        client().request(context, url.build().toString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushLogger.log("PushMessageDispatcher", action + " pingback failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                PushLogger.log("PushMessageDispatcher", action + " pingback " + response.code());
                // Closing the OkHttp response frees its connection; the body is never read.
                response.close();
            }
        });
    }

    /**
     * Synchronized so that concurrent reports create at most one client.
     */
    private synchronized PushHttpClient client() {
        if (httpClient == null) {
            httpClient = new PushHttpClient();
        }
        return httpClient;
    }
}

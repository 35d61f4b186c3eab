package com.iqiyi.passport.util;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.api.UserInfoHelper;
import com.iqiyi.passportsdk.http.call.ApiCall;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Passport pingbacks: one GET to the pingback URL with the event type and the common fields
 * (device id, user id, platform, app version), sent through the SDK's HTTP executor.
 */
public class PingbackBase {
    private static final String POP_URL = "http://msg.example/pop?";
    private static volatile String platform = "";
    private static volatile String appVersion = "";

    /** Reads the fields that stay the same for the whole process (PassportClient.initSdk). */
    public static void init() {
        platform = PassportClient.getSdkConfig().getPlatformCode();
        appVersion = PBUtils.getVersionName(PassportClient.getContext());
    }

    public static void sendPingback(String type) {
        sendPingback(POP_URL, type, null, null, "", false);
    }

    public static void sendEvent(String rseat, String block) {
        sendPingback(POP_URL, "20", rseat, block, "", false);
    }

    /**
     * t is the pingback type, rseat and bstp the clicked element and its block (null leaves them
     * out), source the entry; withUser adds the login name.
     */
    public static void sendPingback(String url, String t, String rseat, String bstp, String source, boolean withUser) {
        Map<String, String> params = new HashMap<>();
        params.put("t", t);
        if (rseat != null) {
            params.put("rseat", rseat);
        }
        if (bstp != null) {
            params.put("bstp", bstp);
        }
        params.put("source", source == null ? "" : source);
        params.put("u", DeviceIdentity.getDeviceId());
        params.put("pu", PassportClient.isLoggedIn() ? UserInfoHelper.getLoginId() : "");
        if (withUser) {
            params.put("uname", UserInfoHelper.getNickname());
        }
        params.put("p1", platform);
        params.put("v", appVersion);
        ApiCall<JSONObject> call = ApiCall.create(JSONObject.class).setMethod(0).setUrl(url).setParams(params);
        PassportClient.getCoreStorage().send(call);
    }

    // ---- names the account dialogs call ----

    /** A click on rseat in block (same as sendEvent). */
    public static void reportClick(String rseat, String block) {
        sendEvent(rseat, block);
    }

    public static void sendClick(String rseat, String block) {
        sendEvent(rseat, block);
    }

    /** A failure on rseat: a click pingback whose source is the error code. */
    public static void reportError(String rseat, String code) {
        sendPingback(POP_URL, "20", rseat, null, code, false);
    }

    /** A click on rseat on page rpage (same as sendEvent). */
    public static void send(String rseat, String rpage) {
        sendEvent(rseat, rpage);
    }

    /** A pingback of the given type only. */
    public static void reportEvent(String type) {
        sendPingback(type);
    }
}

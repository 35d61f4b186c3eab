package com.iqiyi.passportsdk.thirdparty.keystore;

import com.iqiyi.passportsdk.PassportCore;

import org.velreren.video.module.icommunication.Callback;

/**
 * 远程接口通信模块
 */
public class RemoteCommunicator {

    /**
     * @param url      get url
     * @param callback Callback
     */
    public static void fetchRemote(String url, Callback<String> callback) {
        // GET with retry off. Each method passes its own fixed number to the proxy.
        PassportCore.getClient().getPluginProxy().requestGet(url, false, 45057, callback);
    }

    /**
     * @param url      get url
     * @param callback Callback
     */
    public static void fetchRemoteCached(String url, boolean isRetry, Callback<String> callback) {
        // Despite the name, this goes through requestPost and forwards isRetry.
        PassportCore.getClient().getPluginProxy().requestPost(url, isRetry, 45059, callback);
    }

    /**
     * @param url      url
     * @param callback Callback
     */
    public static void postRemote(String url, boolean entity, Callback<String> callback) {
        // entity is forwarded in the same boolean position that fetchRemoteCached uses for
        // isRetry.
        PassportCore.getClient().getPluginProxy().requestPost(url, entity, 45058, callback);
    }

    // for FingerLoginHelper: the fingerprint authenticator's (FIDO/keystore) signed answer to a
    // login challenge, and its registration response. No fingerprint authenticator is available
    // in this build, so both answer "" at once, which the callers treat as "not available".
    public static void fetchRemoteWithParams(String challenge, boolean fingerprintEnabled, Callback<String> callback) {
        callback.onSuccess("");
    }

    public static void fetchRegisterResponse(String challenge, boolean fingerprintEnabled, Callback<String> callback) {
        callback.onSuccess("");
    }
}

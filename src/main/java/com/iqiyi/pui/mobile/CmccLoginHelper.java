/*
 * Asks the Cmcc AuthnHelper SDK for two things, a phone-info prefetch and a login token, and
 * reports each to the caller's Callback as a raw JSONObject. Both paths read the app id and key
 * from the current AccountHolder account info. Each one logs the time since its request and
 * forwards the SDK result through notifyCallback, which skips a null callback.
 */
package com.iqiyi.pui.mobile;

import android.content.Context;
import android.os.Build;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.iqiyi.passport.api.AccountHolder;
import com.iqiyi.passport.util.Logger;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

public class CmccLoginHelper {
    public CmccLoginHelper() {
    }

    /**
     * Reports the result of the SDK's getPhoneInfo. On API 23 and up without READ_PHONE_STATE
     * granted, it skips the SDK and reports null at once, on the calling thread.
     */
    public static void prefetchMobile(final Context context, final Callback<JSONObject> callback) {
        // Captured so the listener can log the round-trip time in milliseconds.
        final long startTime = System.currentTimeMillis();
        final AuthnHelper mIAS = AuthnHelper.getInstance(context);
        TokenListener preGetCallback = new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject result) {
                Logger.log("CmccHelper---> ", "prefetchMobile result: " + result);
                Logger.log("CmccHelper---> ", (System.currentTimeMillis() - startTime) + "@prefetch CMCC Mobile");
                notifyCallback(callback, result);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
                Logger.log("CmccHelper---> ", "prefetchMobile 用户未授权READ_PHONE_STATE");
                preGetCallback.onGetTokenComplete(null);
            } else {
                mIAS.getPhoneInfo(getAppId(), getAppKey(), preGetCallback);
            }
        } else {
            mIAS.getPhoneInfo(getAppId(), getAppKey(), preGetCallback);
        }
    }

    /**
     * Requests a login token through loginAuth. Unlike prefetchMobile it makes no permission check
     * first, and whatever JSONObject the SDK returns is passed through unchanged.
     */
    public static void getMobileAuthority(final Context context, final Callback<JSONObject> callback) {
        final long startTime = System.currentTimeMillis();
        final TokenListener callback2 = new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject result) {
                Logger.log("CmccHelper---> ", "mobileAuthority result: " + result);
                Logger.log("CmccHelper---> ", (System.currentTimeMillis() - startTime) + "@mobileAuthority");
                notifyCallback(callback, result);
            }
        };
        AuthnHelper.getInstance(context).loginAuth(getAppId(), getAppKey(), callback2);
    }

    /**
     * Every outcome, a null result included, goes through onSuccess and onFail is never used, so
     * callers must inspect the JSONObject, which may be null.
     */
    private static void notifyCallback(final Callback<JSONObject> callback, final JSONObject result) {
       if(callback!=null){
            callback.onSuccess(result);
        }
    }

    private static String getAppId(){
        return AccountHolder.getInstance().getAccountInfo().cmccAppId;
    }

    private static String getAppKey(){
        return AccountHolder.getInstance().getAccountInfo().cmccAppKey;
    }
}

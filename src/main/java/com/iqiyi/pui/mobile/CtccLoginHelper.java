package com.iqiyi.pui.mobile;

import android.content.Context;
import android.os.Looper;

import com.iqiyi.passport.api.AccountHolder;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

import c.b.a.a.a.a_2;
import c.b.a.a.a.b_2;
import c.b.a.a.a.c_2;

/**
 * Static wrapper around the carrier SDK. The app id and key are read from AccountHolder on every
 * call, so changes to the account info apply to the next request.
 */
public class CtccLoginHelper {

    private static String getAppId(){
        return AccountHolder.getInstance().getAccountInfo().ctccAppId;
    }

    private static String getAppKey(){
        return AccountHolder.getInstance().getAccountInfo().ctccAppKey;
    }

    /**
     * Results always arrive through callback.onSuccess. A failed call or an unparseable response
     * delivers null; onFail is never used.
     */
    public static void getMobilePhone(final Context context, final Callback<JSONObject> callback) {
        // On the main thread the fetch starts inline. From any other thread it is handed to
        // PBUtils.post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fetchMobilePhone(context, callback);
        } else {
            PBUtils.post(new Runnable() {
                @Override
                public void run() {
                    fetchMobilePhone(context, callback);
                }
            });
        }
    }

    private static void fetchMobilePhone(final Context context, final Callback<JSONObject> callback) {
        try {
            a_2.a().a(context, getAppId(), getAppKey(), null);
            a_2.a().a((b_2) null, (c_2) new c_2() {
                @Override
                public void a(final String responseData) {
                    parseResult(callback, responseData);
                }
            });
        } catch (Exception e) {
            Logger.log("CTCCLogin--->","getMobilePhone:%s",e.getMessage());
            // Passing null makes the JSONObject constructor throw, so the callback still fires,
            // with null.
            parseResult(callback,null);
        }
    }

    /**
     * Does nothing when callback is null. Otherwise it fires exactly once, with null if
     * responseData is null or not a JSON object.
     */
    private static void parseResult(final Callback<JSONObject> callback,final String responseData) {
        if(callback!=null){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(responseData);
            } catch (Exception e) {
                Logger.log("CTCCLogin--->",e.getMessage());
            }
            callback.onSuccess(jsonObject);
        }
    }

    public static void loginWithAccessCode(final Context context, final String accessCode, final Callback callback){
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendAccessCodeLogin(context, accessCode, callback);
        } else {
            PBUtils.post(new Runnable() {
                @Override
                public void run() {
                    sendAccessCodeLogin(context, accessCode, callback);
                }
            });
        }
    }

    private static void sendAccessCodeLogin(final Context context, String accessCode, final Callback<JSONObject> callback) {
        try {
            a_2.a().a(context, getAppId(), getAppKey(), null);
            // Only whether the code is present is logged, never its value.
            Logger.log("CTCCLogin--->","accessCode:%s",accessCode == null ? null : "***");
            a_2.a().a(accessCode, null, new c_2() {
                @Override
                public void a(String responseStr) {
                    parseResult(callback,responseStr);
                }
            });

        } catch (Exception e) {
            Logger.log("CTCCLogin--->","login:%s",e.getMessage());
            parseResult(callback,null);
        }
    }
}

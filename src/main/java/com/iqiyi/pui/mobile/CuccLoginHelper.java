/*
 * Wraps the Cucc UniAuthHelper SDK for two calls: getAccesscode fetches pre-login data, and
 * getToken exchanges a token for a login result. Both public entry points run directly on the main
 * looper and otherwise post a Runnable through PBUtils.post. Each then passes the SDK's string
 * reply to parseResult, which turns it into a JSONObject or null.
 */
package com.iqiyi.pui.mobile;

import android.content.Context;
import android.os.Looper;

import com.iqiyi.passport.api.AccountHolder;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.unicom.xiaowo.login.ResultListener;
import com.unicom.xiaowo.login.UniAuthHelper;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

public class CuccLoginHelper {

    private static String getAppId(){
        return AccountHolder.getInstance().getAccountInfo().cuccAppId;
    }

    private static String getAppKey(){
        return AccountHolder.getInstance().getAccountInfo().cuccAppKey;
    }

    public static void getMobilePhone(final Context context, final Callback<JSONObject> callback) {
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

    /**
     * An exception from the SDK call is logged and reported as an empty string, which fails to
     * parse and so reaches the callback as null.
     */
    private static void fetchMobilePhone(final Context context, final Callback<JSONObject> callback) {
        try {
            UniAuthHelper.getInstance(context).getAccesscode(getAppId (), getAppKey (), new ResultListener() {
                @Override
                public void onResult(String responseData) {
                    parseResult(callback,responseData);
                }
            });
        } catch (Exception e) {
            Logger.log("CUCCLogin","getMobilePhone:%s",e.getMessage());
            parseResult(callback,"");
        }
    }

    /**
     * Any reply that cannot be parsed, including null and the empty string, yields onSuccess(null)
     * after logging. Nothing is delivered when callback is null.
     */
    private static void parseResult(final Callback<JSONObject> callback, final String responseData) {
        if(callback!=null){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(responseData);
            } catch (Exception e) {
                Logger.log("CUCCLogin",e.getMessage());
            }
            callback.onSuccess(jsonObject);
        }
    }

    /**
     * Exchanges the given token through getToken with the account's app id and key. The result
     * arrives as a JSONObject, or as null when the reply is missing or malformed.
     */
    public static void loginWithToken(final Context context,final String token, final Callback<JSONObject> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestToken(context, token, callback);
        } else {
            PBUtils.post (new Runnable () {
                @Override
                public void run() {
                    requestToken(context, token, callback);
                }
            });
        }
    }

    private static void requestToken(Context context,String token, final Callback<JSONObject> callback) {
        try {
            UniAuthHelper.getInstance (context).getToken(getAppId(), getAppKey (), token, new ResultListener() {
                @Override
                public void onResult(String responseData) {
                    parseResult(callback,responseData);
                }
            });
        } catch (Exception e) {
            // Unlike fetchMobilePhone, this exception path logs nothing and passes null, which
            // parseResult also turns into a null JSONObject.
            parseResult(callback,null);
        }
    }

}

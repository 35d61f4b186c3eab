/*
 * Wraps the Ctcc CtAuth SDK for a pre-login lookup and an access-code login. Each public method
 * does its work directly when already on the main looper and otherwise wraps it in a Runnable for
 * PBUtils.post. The SDK is initialised with the account's app id and key before every request, and
 * parseResult turns the string reply into a JSONObject. An SDK exception or an unparseable reply
 * reaches the callback as onSuccess(null).
 */
package com.iqiyi.pui.mobile;

import android.content.Context;
import android.os.Looper;

import com.iqiyi.passport.api.AccountHolder;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;

public class CtccLoginHelper {

    private static String getAppId(){
        return AccountHolder.getInstance().getAccountInfo().ctccAppId;
    }

    private static String getAppKey(){
        return AccountHolder.getInstance().getAccountInfo().ctccAppKey;
    }

    /**
     * Starts the pre-login lookup. The callback fires later, either from the SDK listener or from
     * the exception path, and never through onFail.
     */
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

    private static void fetchMobilePhone(final Context context, final Callback<JSONObject> callback) {
        try {
            // init runs on every request rather than once, so the app id and key are read fresh
            // from AccountHolder each time.
            CtAuth.getInstance().init(context, getAppId(), getAppKey(), null);
            CtAuth.getInstance().requestPreLogin((CtSetting) null, new ResultListener() {
                @Override
                public void onResult(final String responseData) {
                    parseResult(callback, responseData);
                }
            });
        } catch (Exception e) {
            Logger.log("CTCCLogin--->","getMobilePhone:%s",e.getMessage());
            parseResult(callback,null);
        }
    }

    /**
     * A null or malformed string throws inside the try, is logged and leaves jsonObject null,
     * which is still delivered through onSuccess. When callback is null, nothing is parsed at all.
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

    /**
     * Accepts a raw Callback and passes it on as a Callback<JSONObject>, so what it receives is a
     * JSONObject or null.
     */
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
            CtAuth.getInstance().init(context, getAppId(), getAppKey(), null);
            // Only the mask "***" or null is logged, so the access code itself never reaches the
            // log.
            Logger.log("CTCCLogin--->","accessCode:%s",accessCode == null ? null : "***");
            CtAuth.getInstance().requestLogin(accessCode, null, new ResultListener() {
                @Override
                public void onResult(String responseStr) {
                    parseResult(callback,responseStr);
                }
            });

        } catch (Exception e) {
            Logger.log("CTCCLogin--->","login:%s",e.getMessage());
            parseResult(callback,null);
        }
    }
}

/*
 * Drives one-tap mobile login across three carrier helpers chosen by simType: 1 for
 * CmccLoginHelper, 2 for CuccLoginHelper and 3 for CtccLoginHelper. getMobileNumber and
 * authorizeMobile each hand their work to the executor from PassportClient.getSdkAccountStore,
 * which switches on simType to a carrier-specific prefetch or authorize method. Prefetch replies
 * are reduced to a phone number in handlePrefetchResult, which updates LoginManager and
 * PassportHelper and posts success or failure back via PBUtils.post. Authorize replies are reduced
 * to a token, which either goes straight back to the caller or into
 * ThirdPartyLoginInfo.quickLogin, depending on deliveryMode.
 */
package com.iqiyi.pui.mobile;

import android.content.Context;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin.ThirdPartyLoginInfo;
import com.iqiyi.passportsdk.util.JsonUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.video.module.icommunication.Callback;

/**
 * 一键登录
 */

public class MobileLoginManager {
    /**
     * Runs the prefetch off the calling thread. The callback gets the bare number on success, or
     * onFail(null) when no number is found or simType is unknown.
     */
    public void getMobileNumber(final Context context, final int simType, final Callback<String> callback) {
        PassportClient.getSdkAccountStore().execute(new Runnable() {
            @Override
            public void run() {
                dispatchPrefetch(context, simType, callback);
            }
        });
    }

    private void dispatchPrefetch(Context context, int simType, final Callback<String> callback) {
        switch (simType) {
            case 1:
                prefetchCmccMobile(context, callback);
                break;
            case 2:
                prefetchCucc(context, callback);
                break;
            case 3:
                prefetchCtcc(context, callback);
                break;
            // An unsupported simType, such as 0 or 4, fails at once on the executor thread rather
            // than through PBUtils.post as the carrier paths do.
            default:
                if (callback != null) {
                    callback.onFail(null);
                }
                break;
        }
    }

    /**
     * authorizeCode is used only for simType 2 and 3. The Cmcc path ignores it and asks its SDK
     * for a token directly.
     */
    public void authorizeMobile(final Context context, final int simType, final String authorizeCode,
                                final int deliveryMode, final ThirdPartyLoginInfo info, final Callback callback) {
        PassportClient.getSdkAccountStore().execute(new Runnable() {
            @Override
            public void run() {
                dispatchAuthorize(context, simType, authorizeCode, deliveryMode, info, callback);
            }
        });
    }

    private void dispatchAuthorize(final Context context, int simType, String authorizeCode,
                                   final int deliveryMode, final ThirdPartyLoginInfo info, final Callback callback) {
        switch (simType) {
            case 1:
                authorizeCmcc(context, deliveryMode, info, callback);
                break;
            case 2:
                authorizeCucc(context, deliveryMode, authorizeCode, info, callback);
                break;
            case 3:
                authorizeCtcc(context, deliveryMode, authorizeCode, info, callback);
                break;
            // An unknown simType is only logged, so neither callback nor info hears anything back.
            default:
                Logger.log("PsdkMobileLogin--->", "none of useful simType");
                break;
        }
    }

    /**
     * When deliveryMode is 0 and info is null, it returns before any SDK call and notifies no one,
     * since the token would have nowhere to go. Any deliveryMode other than 1 takes the quickLogin
     * route, where a null info is only logged.
     */
    private void authorizeCmcc(final Context context, final int deliveryMode, final ThirdPartyLoginInfo info, final Callback callback) {
        if (deliveryMode == 0 && info == null) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        CmccLoginHelper.getMobileAuthority(context, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                handleResult(result);
            }

            public void handleResult(JSONObject result) {
                // The token is read from the top-level "token" field of the SDK reply.
                final String authorizeCode = JsonUtils.getString(result, "token");
                if (deliveryMode == 1) {
                    PBUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null) {
                                callback.onSuccess(authorizeCode);
                            }
                        }
                    });
                } else {
                    onAuthorizeResult(authorizeCode, info, startTime);
                }
            }
        });
    }

    /**
     * Exchanges accessCodeResult through CuccLoginHelper.loginWithToken and reads the token from
     * resultData.access_token in the reply. It follows the same early return and deliveryMode
     * split as authorizeCmcc.
     */
    private void authorizeCucc(final Context context, final int deliveryMode, final String accessCodeResult,
                               final ThirdPartyLoginInfo info, final Callback callback) {
        if (deliveryMode == 0 && info == null) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        CuccLoginHelper.loginWithToken(context, accessCodeResult, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                handleResult(result);
            }

            public void handleResult(JSONObject result){
                final String authorizeCode = JsonUtils.getString(JsonUtils.getJsonObject(result,
                        "resultData") ,"access_token");
                if (deliveryMode == 1) {
                    PBUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null){
                                callback.onSuccess(authorizeCode);
                            }
                        }
                    });
                } else {
                    onAuthorizeResult(authorizeCode, info, startTime);
                }
            }

        });
    }

    /**
     * Sends accessCodeResult through CtccLoginHelper.loginWithAccessCode and takes the token from
     * responseData.accessToken. It has the same early return and deliveryMode split as the other
     * authorize methods.
     */
    private void authorizeCtcc(final Context context, final int deliveryMode, final String accessCodeResult,
                               final ThirdPartyLoginInfo info, final Callback callback) {
        if (deliveryMode == 0 && info == null) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        CtccLoginHelper.loginWithAccessCode(context, accessCodeResult, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                handleResult(result);
            }

            public void handleResult(JSONObject result){
                final String authorizeCode = JsonUtils.getString(JsonUtils.getJsonObject(result, "responseData"), "accessToken");
                if (deliveryMode == 1) {
                    PBUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null){
                                callback.onSuccess(authorizeCode);
                            }
                        }
                    });
                } else {
                    onAuthorizeResult(authorizeCode, info, startTime);
                }
            }
        });
    }

    /**
     * Logs the elapsed time and only a masked marker for the token, then hands the token to
     * info.quickLogin. A null info is just logged.
     */
    private void onAuthorizeResult(final String authorizeCode, final ThirdPartyLoginInfo info, long startTime) {
        Logger.log("PsdkMobileLogin--->", (System.currentTimeMillis() - startTime) + "@mobileAuthorize2");
        Logger.log("PsdkMobileLogin--->", "mobileLoginCallback:", authorizeCode == null ? null : "***");
        if (info != null) {
            info.quickLogin(authorizeCode);
        } else {
            Logger.log("PsdkMobileLogin--->", "presenter1 = null");
        }
    }

    /**
     * Reads the phone number from "securityphone". A null reply, such as the one CmccLoginHelper
     * sends without READ_PHONE_STATE, is reported as an empty number and so as a failure.
     */
    private void prefetchCmccMobile(Context context, final Callback<String> callback) {
        final long startTime = System.currentTimeMillis();
        CmccLoginHelper.prefetchMobile(context, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                handleResult(result);
            }

            public void handleResult(JSONObject object){
                final String simNum = object != null ? JsonUtils.getString(object, "securityphone") : "";
                if (object != null) {
                    Logger.log("PsdkMobileLogin--->", String.valueOf(object));
                    handlePrefetchResult(0, simNum, 1, callback, startTime);
                } else {
                    handlePrefetchResult(0, "", 1, callback, startTime);
                }
            }

        });

    }

    /**
     * Reads mobile and accessCode from the resultData object. The access code is stored in
     * LoginManager before the number is judged, so it is set even when the number is empty.
     */
    private void prefetchCucc(Context context, final Callback<String> callback) {
        final long startTime = System.currentTimeMillis();
        CuccLoginHelper.getMobilePhone(context, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                handleResult(result);
            }

            public void handleResult(JSONObject object){
                String resultStr = "";
                if (object != null) {
                    Logger.log("PsdkMobileLogin--->", String.valueOf(object));
                    JSONObject resultData = JsonUtils.getJsonObject(object, "resultData");
                    String simNum = JsonUtils.getString(resultData, "mobile");
                    resultStr = JsonUtils.getString(resultData, "resultCode");
                    String accessCode = JsonUtils.getString(resultData, "accessCode");
                    LoginManager.getInstance().setAccessCode(accessCode);
                    handlePrefetchResult(0, simNum, 2, callback, startTime);

                } else {
                    handlePrefetchResult(0, "", 2, callback, startTime);
                }
            }

        });
    }

    /**
     * Same shape as prefetchCucc, but reads result, number and accessCode from a "data" object in
     * the reply.
     */
    private void prefetchCtcc(final Context context, final Callback<String> callback) {
        final long startTime = System.currentTimeMillis();
        CtccLoginHelper.getMobilePhone(context, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                handleResult(result);
            }

            public void handleResult(JSONObject object){
                if (object != null) {
                    Logger.log("PsdkMobileLogin--->", String.valueOf(object));
                    JSONObject dataObject = JsonUtils.getJsonObject(object, "data");
                    String resultCode = JsonUtils.getString(dataObject, "result");
                    String phoneNumber = JsonUtils.getString(dataObject, "number");
                    String accessCode = JsonUtils.getString(dataObject, "accessCode");
                    LoginManager.getInstance().setAccessCode(accessCode);
                    handlePrefetchResult(0, phoneNumber, 3, callback, startTime);
                } else {
                    handlePrefetchResult(0, "", 3, callback, startTime);
                }
            }

        });
    }

    /**
     * A null or empty number counts as failure: it sends the "A11" statistic tagged with simType
     * as a string, for example "3" for Ctcc, and posts onFail(null). On success it stores the
     * number with a "+86 " prefix, so N becomes "+86 N", and posts onSuccess with the bare number.
     */
    private void handlePrefetchResult(int code, final String prefetchNumber, int simType, final Callback callback, long startTime) {
        String message = (System.currentTimeMillis() - startTime) + "ms@prefetchMobilePhone2";
        Logger.log("PsdkMobileLogin--->", "cost time is : " + message);
        final boolean isPrefetchSuccess = !PBUtils.isNullOrEmpty(prefetchNumber);
        if (!isPrefetchSuccess) {
            PassportPingback.sendStatistic(String.valueOf(simType), "A11");
        }
        Logger.log("PsdkMobileLogin--->", "isPrefetchSuccess is ", isPrefetchSuccess);
        // Every caller shown passes 0 for code, so the prefetch flag is always updated here with
        // the success outcome.
        if (code != 45073) {
            PassportHelper.setPrefetching(isPrefetchSuccess);
        }
        if (isPrefetchSuccess) {
            LoginManager.getInstance().setPhoneNumber("+86 " + prefetchNumber);
            if (callback != null) {
                PBUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(prefetchNumber);
                    }
                });
            }
        } else if (callback != null) {
            PBUtils.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(null);
                }
            });
        }
    }

}

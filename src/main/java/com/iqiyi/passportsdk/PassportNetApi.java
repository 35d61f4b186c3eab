/*
 * Builds the passport network requests and reads their JSON answers, where the code "A00000" means
 * success. Most methods get an ApiCall from PassportCore.getModule(), attach a parser or a
 * ResultCallback, and enqueue it on the core storage. A few methods also return the string that
 * execute() gives. Config fetches store what they receive in preferences, the login switches or
 * the interflow entries. The verify-center methods share their refresh token through
 * VerifyCenterHelper. sendVerifySms maps verify-center answers onto SMS-send outcomes.
 */
package com.iqiyi.passportsdk;

import com.iqiyi.passport.util.PBUtils;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.api.UserInfoHelper;
import com.iqiyi.passport.cache.PreferenceUtils;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passportsdk.callback2.VoidResultCallback;
import com.iqiyi.passportsdk.response.BindInfoParser;
import com.iqiyi.passportsdk.response.CaptchaInitParser;
import com.iqiyi.passportsdk.response.SecurityInfoParser;
import com.iqiyi.passportsdk.bean.CardInfo;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.LoginSwitches;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.VerifyCenterHelper;
import com.iqiyi.passportsdk.interflow.core.InterflowEntry;
import com.iqiyi.passportsdk.internal.PassportUrls;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.verify.DefaultSendCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassportNetApi {
    /**
     * Asks for the logged-in account's bind types by its auth cookie; BindInfoParser turns the
     * answer into UserBindInfo for cb.
     */
    public static String fetchUserBindInfo(ResultCallback<UserBindInfo> cb) {
        ApiCall<UserBindInfo> call = PassportCore.getModule().getBindType(UserInfoHelper.getAuthCookie());
        call.setParser(new BindInfoParser());
        call.setCallback(cb);
        PassportCore.getCoreStorage().enqueue(call);
        return call.execute();
    }

    /**
     * Asks the server whether the current login is flagged as unusual, sending the auth cookie,
     * the URL-encoded client id and the config's auth cookie.
     */
    public static String verifyStrangeLogin(final DeviceCallback callback) {
        ApiCall<JSONObject> call = PassportCore.getModule().getUserInfo("ablogin", UserInfoHelper.getAuthCookie(), "1", PBUtils.urlEncode(PassportCore.getSdkConfig().getClientId()), PassportCore.getSdkConfig().getAuthCookie());
        call.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                parseResponse(object);
            }

            public void parseResponse(JSONObject object) {
                // The callback is only called for success: code A00000, a data object and ablogin
                // 1 or 2. Any other answer, such as ablogin 0 or a missing field (read as -1),
                // ends with no callback, and a failure is only logged.
                if (object != null && "A00000".equals(object.optString("code")) && object.has("data")) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.has("ablogin")) {
                        int ablogin = data.optInt("ablogin", -1);
                        if (ablogin == 1 || ablogin == 2) {
                            callback.onSuccess();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object object) {
                LogBuffer.log("PassportApi", "verifyStrangeLogin failed");
            }
        });
        PassportCore.getCoreStorage().enqueue(call);
        return call.execute();
    }

    public static String loginWithAuthToken(String authToken, String extraParam, final ResultCallback<String> cb) {
        // A null or empty extraParam is sent as "".
        ApiCall<JSONObject> call = PassportCore.getModule().generateQrLoginToken(authToken, PBUtils.isNullOrEmpty(extraParam) ? "" : extraParam);
        call.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                parseResponse(object);
            }

            public void parseResponse(JSONObject object) {
                // If the code is A00000 but there is no data object, this still falls through to
                // onFailure with the response's msg.
                if ("A00000".equals(object.optString("code"))) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        cb.onSuccess(data.optString("token"));
                        return;
                    }
                }
                cb.onFailure(object.opt("msg"));
            }

            @Override
            public void onFailure(Object object) {
                cb.onFailure(object);
            }
        });
        PassportCore.getCoreStorage().enqueue(call);
        return call.execute();
    }

    public static String fetchAuthCookie(String token, final ResultCallback<String> callback) {
        // Exchanges the token for an auth cookie.
        ApiCall<JSONObject> call = PassportCore.getModule().isTokenLogin(token);
        call.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                parseResponse(object);
            }

            public void parseResponse(JSONObject object) {
                if ("A00000".equals(object.optString("code"))) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        callback.onSuccess(data.optString("authcookie"));
                        return;
                    }
                } else if ("P01006".equals(object.optString("code"))) {
                    callback.onFailure("P01006");
                    return;
                }
                callback.onFailure(object.opt("msg"));
            }

            @Override
            public void onFailure(Object object) {
                callback.onFailure(object);
            }
        });
        PassportCore.getCoreStorage().enqueue(call);
        return call.execute();
    }

    public static String requestAccountCheck(String account, ResultCallback<Void> callback) {
        // A user id is sent only when a user is logged in; otherwise it is "".
        String userId = "";
        if (PassportCore.isLoggedIn()) {
            userId = UserInfoHelper.getUserId();
        }
        ApiCall<JSONObject> call = PassportCore.getModule().sendVerifyEmail(16, userId, account);
        // VoidResultCallback wraps the caller's callback, which takes no result value.
        call.setCallback(new VoidResultCallback(callback));
        PassportCore.getCoreStorage().enqueue(call);
        return call.execute();
    }

    public static void requestDnsConfig() {
        // Only enqueued, not executed here; on failure nothing is stored, so an earlier KEY_DNS_IP
        // value stays.
        ApiCall call = ApiCall.create(JSONObject.class).setMethod(0).setUrl("https://config.example/kestrel/fetch?key=passport-{resolve-[all]}").setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                parseResponse(object);
            }

            public void parseResponse(JSONObject object) {
                if ("A00000".equals(object.optString("code"))) {
                    PreferenceUtils.saveString("KEY_DNS_IP", object.optString("value"), "com.iqiyi.passportsdk.SharedPreferences");
                }
            }

            @Override
            public void onFailure(Object object) {
            }
        });
        PassportCore.getCoreStorage().enqueue(call);
    }

    public static void requestStrategy() {
        ApiCall call = ApiCall.create(JSONObject.class).setMethod(0).setUrl("https://config.example/kestrel/fetch?key=passport-{strategy-[all]}").setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                parseResponse(object);
            }

            public void parseResponse(JSONObject object) {
                if ("A00000".equals(object.optString("code"))) {
                    // The value field is itself a JSON string that is parsed again here; only its
                    // thirdlogin object reaches LoginSwitches.
                    String value = object.optString("value");
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        if (value != null) {
                            JSONObject json = jsonObject.optJSONObject("thirdlogin");
                            if (json != null) {
                                LoginSwitches.parse(json);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON in value leaves the switches unchanged, and the whole
                        // response is logged.
                        LogBuffer.log("requestStrategy", object.toString());
                    }
                }
            }

            @Override
            public void onFailure(Object object) {
                LogBuffer.log("PassportApi", "requestStrategy failed");
            }
        });
        PassportCore.getCoreStorage().enqueue(call);
    }

    public static void requestMsgConfig() {
        ApiCall call = ApiCall.create(JSONObject.class).setMethod(0).setUrl("https://config.example/kestrel/fetch?key=passport-{msg-[all]}").setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                parseResponse(object);
            }

            public void parseResponse(JSONObject object) {
                if ("A00000".equals(object.optString("code"))) {
                    // The raw value string is stored as it is, without being parsed.
                    LoginPrefs.setMsgConfig(object.optString("value"));
                }
            }

            @Override
            public void onFailure(Object object) {
                LogBuffer.log("PassportApi", "requestStrategy failed");
            }
        });
        PassportCore.getCoreStorage().enqueue(call);
    }

    public static void sendSmsCode(String token, int type, ResultCallback<CheckEnvResult> callback) {
        // No mobile and no area code: both are sent as empty strings.
        sendSmsCodeWithType(token, "", "", type, callback);
    }

    public static void sendSmsCodeWithType(final String token, final String authmobile, final String acode, final int type, final ResultCallback<CheckEnvResult> callback) {
        // The check-env call gets the time in seconds, for example 12,345 ms becomes 12 s; the
        // verify-center calls below send milliseconds.
        long time = System.currentTimeMillis() / 1000;
        ApiCall<CheckEnvResult> call = PassportCore.getModule().checkEnv(UserInfoHelper.getAuthCookie(), "1.1", PassportUrls.encodeParam(authmobile), token, 1, acode, time, type, PassportCore.getSdkConfig().getSessionId(), PassportCore.getSdkConfig().getAppKey());
        call.setParser(new SecurityInfoParser()).setCallback(new ResultCallback<CheckEnvResult>() {
            @Override
            public void onSuccess(CheckEnvResult object) {
                parseResponse(object);
            }

            public void parseResponse(CheckEnvResult result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Object object) {
                // retry through the fallback endpoint
                PassportNetApi.sendSmsCodeRaw(token, authmobile, acode, type, callback);
            }
        });
        PassportCore.getCoreStorage().enqueue(call);
    }

    private static void sendSmsCodeRaw(String authToken, String authmobile, String acode, int iptcntrycode, ResultCallback<CheckEnvResult> callback) {
        long time = System.currentTimeMillis() / 1000;
        ApiCall<CheckEnvResult> call = PassportCore.getModule().checkEnvFallback(UserInfoHelper.getAuthCookie(), "1.1", PassportUrls.encodeParam(authmobile), authToken, 1, acode, time, iptcntrycode, PassportCore.getSdkConfig().getSessionId(), PassportCore.getSdkConfig().getAppKey());
        call.setParser(new SecurityInfoParser()).setCallback(callback);
        PassportCore.getCoreStorage().enqueue(call);
    }

    public static void requestAuthlist() {
        // disableCache makes each call fetch a fresh list.
        ApiCall call = ApiCall.create(JSONObject.class).setMethod(0).setUrl("https://config.example/kestrel/fetch?key=passport-{authlist-[android]}").disableCache().setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                parseResponse(object);
            }

            public void parseResponse(JSONObject object) {
                if ("A00000".equals(object.optString("code"))) {
                    String value = object.optString("value");
                    JSONArray authList = null;
                    try {
                        // The value is a JSON array as a string; a parse error is logged and
                        // InterflowEntry is not loaded.
                        authList = new JSONArray(value);
                    } catch (JSONException e) {
                        Logger.logFormat("InterflowApi", "requestAuthlist:%s", e.getMessage());
                    }
                    if (authList != null) {
                        InterflowEntry.load(authList);
                    }
                }
            }

            @Override
            public void onFailure(Object object) {
            }
        });
        PassportClient.getCoreStorage().enqueue(call);
    }

    public static void verifyCenterInit(String mobile, String areaCode, ResultCallback<CardInfo> callback) {
        long currentTimeMillis = System.currentTimeMillis();
        // If building the JSON fails, params stays "" and the request is still sent.
        String params = "";
        try {
            JSONObject json = new JSONObject();
            json.put("cellphoneNumber", PassportUrls.encodeParam(mobile));
            json.put("areaCode", areaCode);
            params = json.toString();
        } catch (JSONException e) {
            LogBuffer.logFormat("PassportApi", "verifyCenterInit:%s", e.getMessage());
        }
        // The refresh token comes from the latest verify-center step, such as a B00023 answer in
        // verifyCenterSendSms.
        ApiCall<CardInfo> call = PassportCore.getModule().initCaptchaPage(currentTimeMillis, params, PassportCore.getSdkConfig().getAppKey(), PassportCore.getSdkConfig().getSessionId(), "android_native", VerifyCenterHelper.getInstance().getRefreshToken(), NetworkUtils.getDeviceInfo(PassportCore.getContext()));
        call.setParser(new CaptchaInitParser()).setCallback(callback);
        PassportCore.getCoreStorage().enqueue(call);
    }

    public static void verifyCenterCheck(String token, String verifyCode, final DeviceCallback dc) {
        long currentTimeMillis = System.currentTimeMillis();
        ApiCall<JSONObject> call = PassportCore.getModule().verifyCenterCheck(currentTimeMillis, PassportCore.getSdkConfig().getAppKey(), PassportCore.getSdkConfig().getSessionId(), token, verifyCode, NetworkUtils.getDeviceInfo(PassportCore.getContext()), "android_native");
        Map<String, String> headers = new HashMap<>();
        // Only this verify-center call sets its own User-Agent header.
        headers.put("User-Agent", NetworkUtils.getUserAgent());
        call.setHeaders(headers);
        call.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                parseResponse(object);
            }

            public void parseResponse(JSONObject object) {
                String code = object.optString("code");
                // A code other than A00000 goes to onFailure with its msg; onError is kept for
                // calls that got no usable answer.
                if ("A00000".equals(code)) {
                    dc.onSuccess();
                    return;
                }
                String msg = object.optString("msg");
                dc.onFailure(code, msg);
            }

            @Override
            public void onFailure(Object object) {
                dc.onError();
            }
        });
        PassportCore.getCoreStorage().enqueue(call);
    }

    public static void verifyCenterLogin(String token, final DeviceCallback dc) {
        long currentTimeMillis = System.currentTimeMillis();
        // Sends the login id, the current refresh token and the fingerprint key from
        // VerifyCenterHelper.
        ApiCall<JSONObject> call = PassportCore.getModule().verifyCaptcha(currentTimeMillis, PassportCore.getSdkConfig().getAppKey(), UserInfoHelper.getLoginId(), token, PassportCore.getSdkConfig().getSessionId(), "android_native", VerifyCenterHelper.getInstance().getRefreshToken(), VerifyCenterHelper.getInstance().getFingerprintKey(), NetworkUtils.getDeviceInfo(PassportCore.getContext()));
        call.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                parseResponse(object);
            }

            public void parseResponse(JSONObject object) {
                String code = object.optString("code");
                if ("A00000".equals(code)) {
                    dc.onSuccess();
                    return;
                }
                String msg = object.optString("msg");
                dc.onFailure(code, msg);
            }

            @Override
            public void onFailure(Object object) {
                dc.onError();
            }
        });
        PassportCore.getCoreStorage().enqueue(call);
    }

    public static void verifyCenterSendSms(String mobile, String secondToken, String code, String areaCode, final DefaultSendCallback dc) {
        long currentTimeMillis = System.currentTimeMillis();
        String params = "";
        try {
            JSONObject json = new JSONObject();
            json.put("cellphoneNumber", PassportUrls.encodeParam(mobile));
            json.put("areaCode", areaCode);
            params = json.toString();
        } catch (JSONException e) {
            LogBuffer.logFormat("PassportApi", "verifyCenterSendSmsV2:%s", e.getMessage());
        }
        ApiCall<JSONObject> call = PassportCore.getModule().sendSmsCaptcha(currentTimeMillis, PassportCore.getSdkConfig().getAppKey(), PassportCore.getSdkConfig().getSessionId(), secondToken, code, NetworkUtils.getDeviceInfo(PassportCore.getContext()), "android_native", params);
        call.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                parseResponse(object);
            }

            public void parseResponse(JSONObject object) {
                String responseCode = object.optString("code");
                if ("A00000".equals(responseCode)) {
                    dc.onSuccess();
                    return;
                }
                // a new secondToken means another verification step is needed
                if ("B00023".equals(responseCode)) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.has("secondToken")) {
                        String token = data.optString("secondToken");
                        if (!PBUtils.isNullOrEmpty(token)) {
                            VerifyCenterHelper.getInstance().setRefreshToken(token);
                            dc.onVerifyRequired();
                            return;
                        }
                    }
                }
                String msg = object.optString("msg");
                dc.onFailure(responseCode, msg);
            }

            @Override
            public void onFailure(Object object) {
                dc.onError();
            }
        });
        PassportCore.getCoreStorage().enqueue(call);
    }

    public static void cancelAuthFromScan(String uniqueId) {
        // The answer is only logged; no callback is involved.
        ApiCall<JSONObject> call = PassportCore.getModule().cancelTokenLogin(PassportCore.getSdkConfig().getSessionId(), uniqueId);
        call.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                parseResponse(object);
            }

            public void parseResponse(JSONObject object) {
                LogBuffer.logFormat("PassportApi", "cancelAuthFromScan : onSuccess : %s", object.toString());
            }

            @Override
            public void onFailure(Object object) {
                LogBuffer.log("PassportApi", "cancelAuthFromScan : onFailed");
            }
        });
        PassportCore.getCoreStorage().enqueue(call);
    }

    // for ModifyPwdEmailUI: the password-reset mail to the address the user typed; type 2 is the
    // verify type of the password reset (LoginTypeMapper maps page action 8 to it)
    public static String sendModifyPwdEmail(String email, ResultCallback<Void> callback) {
        // Here the second argument is the auth cookie, where requestAccountCheck passes a user id.
        ApiCall<JSONObject> call = PassportCore.getModule().sendVerifyEmail(2, UserInfoHelper.getAuthCookie(), email);
        call.setCallback(new VoidResultCallback(callback));
        PassportCore.getCoreStorage().enqueue(call);
        return call.execute();
    }

    // for PhoneSafetyInspectionUI, PhoneVerifyFlow: the verify center's SMS code, with its answers
    // told as SMS-send outcomes (P00174 is over the limit; no answer is a network error)
    public static void sendVerifySms(String mobile, String secondToken, String code, String areaCode,
                                     final com.iqiyi.passportsdk.helper.SmsSendCallback callback) {
        verifyCenterSendSms(mobile, secondToken, code, areaCode, new DefaultSendCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onVerifyRequired() {
                callback.onVerifyRequired();
            }

            @Override
            public void onFailure(String code, String msg) {
                // Every other failure code goes to onError with the code and message unchanged.
                if ("P00174".equals(code)) {
                    callback.onOverLimit();
                } else {
                    callback.onError(code, msg);
                }
            }

            @Override
            public void onError() {
                // Both handlers are called, onNetworkError first, then onTimeout.
                callback.onNetworkError();
                callback.onTimeout();
            }
        });
    }
}

/*
 * Wraps passport SDK account endpoints as static, fire-and-forget requests. Each method builds an
 * ApiCall from the AccountApi service, usually with the current login token, attaches a parser or
 * callback, and dispatches it either through PassportCore's HTTP client queue or through the
 * call's own send. Replies are read for a "code" field: only the "A00000" branch reports success,
 * other codes forward "msg" as a failure, and transport errors take a separate failure path. The
 * token methods save access, refresh, expiry and save-time values to a shared preferences file,
 * and the binding methods write returned tokens or selection state into static SelectableItem
 * fields, so later calls see what earlier replies left there.
 */
package org.velreren.android.video.ui.account.api;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.cache.PreferenceUtils;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.bean.City;
import com.iqiyi.passportsdk.bean.Province;
import com.iqiyi.passportsdk.bean.SelectableItem;
import com.iqiyi.passportsdk.callback2.VoidResultCallback;
import com.iqiyi.passportsdk.response.ErrorMessageParser;
import com.iqiyi.passportsdk.response.RawStringParser;
import com.iqiyi.passportsdk.response.ResultMessageParser;
import com.iqiyi.passportsdk.helper.ApiListener;
import com.iqiyi.passportsdk.internal.PassportUrls;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.http.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; every method is static and either returns nothing or returns the
 * request tag of the call it dispatched.
 */
public class PassportAccountApi {
    /**
     * The three send methods hit the same updateUserInfo endpoint with the login token first and
     * differ only in which fields they fill and which parser turns the reply into the String the
     * callback gets; this one fills all fields and uses ErrorMessageParser.
     */
    public static String sendVerifiedRequest(String token, String secret, String data, String cf, String areaCode, String icon, ResultCallback<String> callback) {
        ApiCall<String> call = PassportCore.createApi(AccountApi.class).updateUserInfo(VipUtils.getLoginToken(), token, secret, data, cf, areaCode, icon);
        call.setParser(new ErrorMessageParser()).setCallback(callback);
        PassportCore.getHttpClient().enqueue(call);
        // The tag is read after enqueueing, so it identifies the call actually queued; the reply
        // arrives later through the callback.
        return call.getRequestTag();
    }

    public static String sendSimpleRequest(String token, String icon, ResultCallback<String> callback) {
        // Only token and icon carry values; the four middle fields go as empty strings, and
        // RawStringParser is the parser attached here.
        ApiCall<String> call = PassportCore.createApi(AccountApi.class).updateUserInfo(VipUtils.getLoginToken(), token, "", "", "", "", icon);
        call.setParser(new RawStringParser()).setCallback(callback);
        PassportCore.getHttpClient().enqueue(call);
        return call.getRequestTag();
    }

    /**
     * Same request shape as sendVerifiedRequest, with num in the data slot and ResultMessageParser
     * deciding what String reaches the callback.
     */
    public static String sendDeviceRequest(String token, String secret, String num, String cf, String areaCode, String icon, ResultCallback<String> callback) {
        ApiCall<String> call = PassportCore.createApi(AccountApi.class).updateUserInfo(VipUtils.getLoginToken(), token, secret, num, cf, areaCode, icon);
        call.setParser(new ResultMessageParser()).setCallback(callback);
        PassportCore.getHttpClient().enqueue(call);
        return call.getRequestTag();
    }

    public static String requestWithDefaults(String skey, ResultCallback<Void> callback) {
        // Its one argument lands in requestWithType's first (phone) parameter, with empty ver_code
        // and skey and situation 0.
        return requestWithType(skey, "", "", 0, callback);
    }

    public static String requestWithType(String phone,
                                         String ver_code,
                                         String skey,
                                         int situation,
                                         ResultCallback<Void> callback) {
        // Built through PassportClient.getService and sent with call.send rather than the
        // PassportCore queue; the caller's Void callback is wrapped in a VoidResultCallback
        // because the call itself yields a JSONObject.
        ApiCall<JSONObject> call = PassportClient
                .getService(AccountApi.class)
                .modifyIcon(VipUtils.getLoginToken(), phone, ver_code, situation, skey);
        call.send(new VoidResultCallback(callback));
        return call.getRequestTag();
    }

    /**
     * Exchanges the logged-in user's id and auth cookie for a token set via authorizeQipa; on
     * success it caches the set in preferences and hands the listener just the access token.
     */
    public static void fetchAccessToken(final ApiListener<String> apiListener) {
        final String uid = VipUtils.getLoginId();
        final String authCode = VipUtils.getAuthCookie();
        final ApiCall<JSONObject> call = PassportCore.createApi(AccountApi.class).authorizeQipa("YOUR_APP_KEY", "YOUR_APP_SECRET", uid, authCode);
        call.setCallback(new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                String code = data.optString("code");
                String msg = data.optString("msg");
                // The success case has no break of its own: if "data" is missing it leaves the
                // switch and reaches the failure report below, so success needs both the code and
                // a data object.
                switch (code) {
                    case "A00000":
                        JSONObject json = data.optJSONObject("data");
                        if (json != null) {
                            String accessToken = json.optString("access_token");
                            long expiresIn = json.optLong("expires_in");
                            String refreshToken = json.optString("refresh_token");

                            // All four values go to the same preferences file under fixed keys;
                            // save_time is the wall-clock millis at storage, kept next to
                            // expires_in so the two can be compared.
                            PreferenceUtils.saveLong("passport_expires_in", expiresIn, "com.iqiyi.passportsdk.SharedPreferences");
                            PreferenceUtils.saveString("passport_refresh_token", refreshToken, "com.iqiyi.passportsdk.SharedPreferences");
                            PreferenceUtils.saveString("passport_access_token", accessToken, "com.iqiyi.passportsdk.SharedPreferences");
                            PreferenceUtils.saveLong("passport_save_time", System.currentTimeMillis(), "com.iqiyi.passportsdk.SharedPreferences");
                            if (apiListener != null) {
                                apiListener.onSuccess(accessToken);
                            }
                            // Returning here is what keeps the failure callback after the switch
                            // from also firing.
                            return;
                        }
                }
                if (apiListener != null) {
                    apiListener.onFailed(code, msg);
                }
            }

            @Override
            public void onFailed(final Object data) {
                if (apiListener != null) {
                    apiListener.onNetworkError();
                }
            }
        });
        PassportCore.getHttpClient().enqueue(call);
    }

    /**
     * Same flow as fetchAccessToken but sends the given refresh token with the literal
     * "refresh_token" as third argument; a successful reply overwrites all four cached values,
     * including the refresh token itself.
     */
    public static void refreshAccessToken(String refreshToken, final ApiListener<String> apiListener) {
        ApiCall<JSONObject> call = PassportCore.createApi(AccountApi.class).refreshOpenToken("YOUR_APP_KEY", "YOUR_APP_SECRET", "refresh_token", refreshToken);
        call.setCallback(new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                String code = data.optString("code");
                String msg = data.optString("msg");
                // As in fetchAccessToken, a success code without a data object falls through to
                // onFailed with that code and msg.
                switch (code) {
                    case "A00000":
                        JSONObject json = data.optJSONObject("data");
                        if (json != null) {
                            String accessToken = json.optString("access_token");
                            long expiresIn = json.optLong("expires_in");
                            String refreshToken = json.optString("refresh_token");

                            PreferenceUtils.saveLong("passport_expires_in", expiresIn, "com.iqiyi.passportsdk.SharedPreferences");
                            PreferenceUtils.saveString("passport_refresh_token", refreshToken, "com.iqiyi.passportsdk.SharedPreferences");
                            PreferenceUtils.saveString("passport_access_token", accessToken, "com.iqiyi.passportsdk.SharedPreferences");
                            PreferenceUtils.saveLong("passport_save_time", System.currentTimeMillis(), "com.iqiyi.passportsdk.SharedPreferences");
                            if (apiListener != null) {
                                apiListener.onSuccess(accessToken);
                            }
                            return;
                        }
                }
                if (apiListener != null) {
                    apiListener.onFailed(code, msg);
                }
            }

            @Override
            public void onFailed(final Object data) {
                if (apiListener != null) {
                    apiListener.onNetworkError();
                }
            }
        });
        PassportCore.getHttpClient().enqueue(call);
    }

    /**
     * Fetches the account's binding list and maps each array element to a SelectableItem: type
     * becomes itemId, isBind becomes selected, nickname becomes extra.
     */
    public static void getAccountBindings(ResultCallback<List<SelectableItem>> callback) {
        ApiCall<JSONObject> call = PassportCore.createApi(AccountApi.class).getBindInfo(VipUtils.getLoginToken());
        call.setCallback(new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                String code = data.optString("code");
                String msg = data.optString("msg");
                switch (code) {
                    case "A00000":
                        JSONArray array = data.optJSONArray("data");
                        if (array != null) {
                            List<SelectableItem> items = new ArrayList<>();
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                try {
                                    // A non-object element makes the cast throw; the catch logs it
                                    // and the loop continues, so bad elements are dropped while
                                    // the rest still reach the callback.
                                    JSONObject obj = (JSONObject) array.get(i);
                                    SelectableItem item = new SelectableItem();
                                    item.itemId = obj.optInt("type");
                                    item.selected = obj.optBoolean("isBind");
                                    item.extra = obj.optString("nickname");
                                    items.add(item);
                                } catch (Exception e) {
                                    Logger.log("PassportExtraApi", e.getMessage());
                                }
                            }
                            // An empty array still gives onSuccess with an empty list; only a
                            // missing data array is treated as failure.
                            if (callback != null) {
                                callback.onSuccess(items);
                            }
                            return;
                        }
                }
                if (callback != null) {
                    // msg comes from optString and so is never null, while the transport path
                    // below passes null; that is how a caller can tell a server error from a
                    // network one.
                    callback.onFailed(msg);
                }
            }

            @Override
            public void onFailed(final Object data) {
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        });
        PassportCore.getHttpClient().enqueue(call);
    }

    /**
     * Submits a bind request for id with the verification fields and the SDK client parameter; the
     * callback gets true on "A00000", false on "P00704", and onFailed with msg for any other code.
     */
    public static void verifyBindCode(int id, String token, String secret, String ver_code, String ver_ecryp, final ResultCallback<Boolean> callback) {

        ApiCall<JSONObject> call = PassportCore
                .createApi(AccountApi.class)
                .doBind(VipUtils.getLoginToken(), "" + id, token, secret, ver_code, ver_ecryp, PassportClient.getSdkConfig().getClientParam());
        call.setCallback(new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                String code = data.optString("code");
                String msg = data.optString("msg");
                switch (code) {
                    case "A00000":
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                        break;
                    case "P00704":
                        // keep the returned token for the follow-up request
                        JSONObject json = data.optJSONObject("data");
                        // The token lives in a static field shared by every caller and replaced by
                        // the next such reply; if data is absent the old value stays, yet the
                        // callback still gets false.
                        if (json != null) {
                            SelectableItem.defaultName = json.optString("token");
                        }
                        if (callback != null) {
                            callback.onSuccess(false);
                        }
                        break;
                    default:
                        if (callback != null) {
                            callback.onFailed(msg);
                        }
                        break;
                }
            }

            @Override
            public void onFailed(final Object data) {
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        });
        PassportCore.getHttpClient().enqueue(call);

    }

    /**
     * Sends unbindThirdParty for itemId; results map like verifyBindCode, except the special code
     * is "P00703" and its token goes to SelectableItem.defaultValue rather than defaultName.
     */
    public static void queryBindStatus(int itemId, final ResultCallback<Boolean> callback) {
        ApiCall<JSONObject> call = PassportCore
                .createApi(AccountApi.class)
                .unbindThirdParty(VipUtils.getLoginToken(), "" + itemId);
        call.setCallback(new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                String code = data.optString("code");
                String msg = data.optString("msg");
                switch (code) {
                    case "A00000":
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                        break;
                    case "P00703":
                        // keep the returned token for the follow-up request
                        JSONObject json = data.optJSONObject("data");
                        if (json != null) {
                            SelectableItem.defaultValue = json.optString("token");
                        }
                        if (callback != null) {
                            callback.onSuccess(false);
                        }
                        break;
                    default:
                        if (callback != null) {
                            callback.onFailed(msg);
                        }
                        break;
                }
            }

            @Override
            public void onFailed(final Object data) {
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        });
        PassportCore.getHttpClient().enqueue(call);
    }

    /**
     * Requests getThirdExtInfo for itemId with a fixed "1" argument plus the verification fields
     * and client parameter; on "A00000" the callback gets only the inner data object, which is
     * null if the reply has none.
     */
    public static void fetchPassportData(int itemId, String token, String secret, String ver_code, final ResultCallback<JSONObject> callback) {
        ApiCall<JSONObject> call = PassportCore
                .createApi(AccountApi.class)
                .getThirdExtInfo(VipUtils.getLoginToken(), "" + itemId, "1", token, secret, ver_code, PassportClient.getSdkConfig().getClientParam());
        call.setCallback(new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                String code = data.optString("code");
                String msg = data.optString("msg");
                switch (code) {
                    case "A00000":
                        if (callback != null) {
                            callback.onSuccess(data.optJSONObject("data"));
                        }
                        break;
                    default:
                        if (callback != null) {
                            callback.onFailed(msg);
                        }
                        break;
                }
            }

            @Override
            public void onFailed(final Object data) {
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        });
        PassportCore.getHttpClient().enqueue(call);
    }

    /**
     * Sends thirdPartyDo for itemId; ver_ecryp is passed through PassportUrls.encodeParam first,
     * and the last three arguments go in the order ver_code, secret, token, the reverse of how
     * they arrive.
     */
    public static void updateBindState(final int itemId, int mutexType, String token, String secret, String ver_code, String ver_ecryp, final ResultCallback<Void> callback) {
        ApiCall<JSONObject> call = PassportCore
                .createApi(AccountApi.class)
                .thirdPartyDo(VipUtils.getLoginToken(), "" + itemId, PassportUrls.encodeParam(ver_ecryp), "" + mutexType, "1", ver_code, secret, token);
        call.setCallback(new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                String code = data.optString("code");
                String msg = data.optString("msg");
                switch (code) {
                    case "A00000":
                        if (callback != null) {
                            // On success the static selection for itemId is set to whether
                            // mutexType equals 50, before the callback runs, so the callback
                            // already sees the new state.
                            SelectableItem.setSelectedById(itemId, mutexType == 50);
                            callback.onSuccess(null);
                        }
                        break;
                    default:
                        if (callback != null) {
                            callback.onFailed(msg);
                        }
                        break;
                }
            }

            @Override
            public void onFailed(final Object data) {
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        });
        PassportCore.getHttpClient().enqueue(call);
    }

    /**
     * Requests setting configuration only when the static Province and City tables are not both
     * filled; when they are, the callback gets onSuccess(null), so a null result means the region
     * data already loaded should be used.
     */
    public static void getCachedAccountInfo(final ResultCallback<JSONObject> callback) {
        // region data already loaded, no request needed
        if (!Province.provinces.isEmpty() && !City.citiesByProvince.isEmpty()) {
            callback.onSuccess(null);
        } else {
            // On "A00000" the callback receives the inner data object; this method does not write
            // Province or City itself.
            final ApiCall<JSONObject> call = PassportCore.createApi(AccountApi.class).getSettingConf(VipUtils.getLoginToken());
            call.setCallback(new ResultCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject data) {
                    String code = data.optString("code");
                    String msg = data.optString("msg");
                    switch (code) {
                        case "A00000":
                            if (callback != null) {
                                callback.onSuccess(data.optJSONObject("data"));
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onFailed(msg);
                            }
                            break;
                    }
                }

                @Override
                public void onFailed(final Object data) {
                    if (callback != null) {
                        callback.onFailed(null);
                    }
                }
            });
            PassportCore.getHttpClient().enqueue(call);
        }
    }

    /**
     * Sent through PassportClient's service with call.send; on "A00000" the listener receives the
     * data array even when it is null, instead of a failure.
     */
    public static void getJsonArrayData(final ApiListener<JSONArray> apiListener) {
        PassportClient.getService(
                AccountApi.class).getPendantList()
                .send(new ResultCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        String code = data.optString("code");
                        String msg = data.optString("msg");
                        switch (code) {
                            case "A00000":
                                JSONArray array = data.optJSONArray("data");
                                if (apiListener != null) {
                                    apiListener.onSuccess(array);
                                }
                                break;
                            default:
                                if (apiListener != null) {
                                    apiListener.onFailed(code, msg);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onFailed(final Object data) {
                        if (apiListener != null) {
                            apiListener.onNetworkError();
                        }
                    }
                });
    }

    /**
     * Fetches getPendantConf with the login token; unlike the other methods, success passes the
     * whole response object, not the inner data, to the listener.
     */
    public static void getUserDetail(final ApiListener<JSONObject> apiListener) {
        PassportClient.getService(
                AccountApi.class).getPendantConf(VipUtils.getLoginToken())
                .send(new ResultCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        String code = data.optString("code");
                        String msg = data.optString("msg");
                        // data is read before the switch so the success case can require it; when
                        // it is null that case falls through to default and reports code and msg.
                        JSONObject json = data.optJSONObject("data");
                        switch (code) {
                            case "A00000":
                                if (json != null) {
                                    if (apiListener != null) {
                                        apiListener.onSuccess(data);
                                    }
                                    break;
                                }
                            default:
                                if (apiListener != null) {
                                    apiListener.onFailed(code, msg);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onFailed(final Object data) {
                        if (apiListener != null) {
                            // Transport failures go to onFailed rather than onNetworkError, so
                            // this method never calls the listener's network-error callback.
                            apiListener.onFailed("", "");
                        }
                    }
                });
    }


}

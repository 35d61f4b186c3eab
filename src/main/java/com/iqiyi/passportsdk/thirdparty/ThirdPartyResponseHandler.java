/*
 * Turns third-party login responses into listener calls and finishes a successful login.
 * `saveThirdPartyLogin` posts third-party tokens, and its result, like the login requests', goes
 * through `handleResult`. `handleResult` maps each response code to one listener method. Its
 * success code leads to `syncAccountInfo`, which verifies the auth cookie stored in `LoginManager`
 * and then copies the non-empty profile fields from `LoginManager`'s login info onto the user
 * details. `exchangeToken` runs a silent login through the module chosen by operator code and, on
 * success, verifies the returned auth cookie the same way through `loginWithAuthCookie`.
 */
package com.iqiyi.passportsdk.thirdparty;

import com.iqiyi.passportsdk.util.DeviceUtils;

import android.text.TextUtils;

import com.iqiyi.passport.util.DeviceIdentity;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.login.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.thirdparty.login.ThirdPartyTokenSaver;
import com.iqiyi.passportsdk.util.LogBuffer;

import org.json.JSONObject;

public class ThirdPartyResponseHandler {

    /**
     * `refreshToken` and `unionID` are not placed in the request params. They are only passed
     * along when the request is repeated.
     */
    public static void saveThirdPartyLogin(final int type, final String openID,
                                           final String accessToken, final String refreshToken,
                                           final String unionID, final String nickname, final ThirdPartyLoginListener listener) {
        // `onStart` runs before every attempt, including each repeat after P01119, so a listener
        // may see it more than once.
        listener.onStart();

        final ThirdPartyTokenSaver saver = new ThirdPartyTokenSaver();
        // The params carry `type`, `openID`, `nickname` and `accessToken`, plus an empty string
        // and a null for the last two arguments of `buildSaveTokenParams`.
        ApiCall apiCall = ApiCall.create(UserInfo.LoginResponse.class)
                .url(saver.getSaveTokenUrl())
                .method(1)
                .params(saver.buildSaveTokenParams(type, openID, nickname, accessToken, "", null))
                .parser(saver)
                .cacheType(1)
                .build().callback(new ResultCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse model) {
                        String code = model.code;
                        // P01119: send the request again
                        if ("P01119".equals(code)) {
                            // No retried flag is carried here, so every P01119 response sends a
                            // new request and triggers `onStart` again.
                            saveThirdPartyLogin(type, openID, accessToken, refreshToken, unionID, nickname, listener);
                        } else {
                            // The value passed as the second argument is `model.passportId`, which
                            // `handleResult` forwards to the listener in its `authCookie` slot.
                            handleResult(code, model.passportId, listener);
                        }
                    }
                    @Override
                    public void onFailed(Object error) {
                        listener.onFailure();
                    }
                });
        PassportCore.getHttpClient().request(apiCall);
    }

    /**
     * Maps one response code to exactly one listener call. `authCookie` is not used as a cookie
     * here: it is forwarded as the `userName` for P00908 and as the message for P00180, P00182 and
     * P01118.
     */
    public static void handleResult(String code, String authCookie, ThirdPartyLoginListener listener) {
        switch (code) {
            // Success does not call `onSuccess` right away. `syncAccountInfo` first verifies the
            // stored cookie, and `onSuccess` or `onFailure` follows from that.
            case "A00000":
                syncAccountInfo(listener);
                break;
            case "P00807":
                listener.onPasswordRequired();
                break;
            case "P00801":
                listener.onMobileRequired();
                break;
            case "P00803":
                listener.onVerifyRequired();
                break;
            case "P00908":
                // Through the listener's default, this value reaches `onMaskedPhone` as the masked
                // phone and `onRegisterRequired` as the message.
                listener.onPendingAction(authCookie);
                break;
            case "P00182":
            case "P00180":
                // Both guard codes share one branch, and the code itself is passed on so the
                // listener can tell them apart.
                listener.onError(code, authCookie);
                break;
            case "P01118":
                listener.onWarning(code, authCookie);
                break;
            default:
                // Any code not listed above, including a repeated P01119, ends as `onFailure`.
                listener.onFailure();
                break;
        }
    }

    /**
     * The local copy lets the anonymous `DeviceCallback` below refer to the listener.
     */
    private static void syncAccountInfo(ThirdPartyLoginListener thirdPartyLoginListener) {
        final ThirdPartyLoginListener listener = thirdPartyLoginListener;
        // Uses the auth cookie of the login response the third-party parser stored in
        // LoginManager, not the value given to handleResult.
        PassportCore.verifyAuthToken(LoginManager.getInstance().getLoginResponse().cookieQencry, new DeviceCallback() {
            @Override
            public void onNetworkError() {
                listener.onFailure();

            }

            @Override
            public void onSuccess() {
                // The user detail response is updated in place. A field is copied from
                // `LoginManager`'s login info only when it is non-empty. For example, if that info
                // has an empty birthday and a city set, only the city is overwritten and the
                // existing birthday stays.
                UserInfo.LoginResponse user = PassportCore.getUserInfoDetail().getLoginResponse();
                if (!TextUtils.isEmpty(LoginManager.getInstance().getLoginInfo().birthday)) {
                    user.birthday = LoginManager.getInstance().getLoginInfo().birthday;
                }
                if (!TextUtils.isEmpty(LoginManager.getInstance().getLoginInfo().regionCode)) {
                    user.regionCode = LoginManager.getInstance().getLoginInfo().regionCode;
                }
                if (!TextUtils.isEmpty(LoginManager.getInstance().getLoginInfo().gender)) {
                    user.gender = LoginManager.getInstance().getLoginInfo().gender;
                }
                if (!TextUtils.isEmpty(LoginManager.getInstance().getLoginInfo().city)) {
                    user.city = LoginManager.getInstance().getLoginInfo().city;
                }

                // `onSuccess` is reached only after verification succeeded and the fields are
                // copied. Network errors and failures both report `onFailure`.
                listener.onSuccess();
            }

            @Override
            public void onFailed(String code, String error) {
                listener.onFailure();
            }

        });

    }


    /**
     * Chooses the silent-login call by `DeviceUtils.getOperatorCode()`. Both calls pass the cached
     * user id, the device id and "1".
     */
    public static void exchangeToken(String respString, final ResultCallback callback) {
        final ApiCall<JSONObject> apiCall;
        // Operator code 1 uses `cmccSilentLogin`. Every other code uses `silentLogin` with a mark
        // string.
        if (DeviceUtils.getOperatorCode() == 1) {
            apiCall = PassportCore.getModule().cmccSilentLogin(respString, LoginHelper.getInstance().getCachedUserId(),
                    DeviceIdentity.getDeviceId(), "1");
        } else {
            // Only code 2 gives "CUCC". Any other value, 0 or 3 for instance, gives "CTCC".
            String operatorMark = DeviceUtils.getOperatorCode() == 2 ? "CUCC" : "CTCC";

            apiCall = PassportCore.getModule().silentLogin(respString, operatorMark, LoginHelper.getInstance().getCachedUserId(),
                    DeviceIdentity.getDeviceId(), "1");
        }
        apiCall.callback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject model) {
                // The code is logged even when it is missing, in which case `optString` yields an
                // empty string.
                if (model != null) {
                    LogBuffer.log("ThirdpartyLogin", model.optString("code"));
                }
                String code = null;
                // Only A00000 with a "data" member continues to the cookie login and returns
                // early. Every other path falls through to `onFailed(code)` below.
                if (model != null && model.has("code")) {
                    code = model.optString("code");
                    if ("A00000".equals(code)) {
                        if (model.has("data")) {
                            // The cookie login's result replaces this callback's outcome, so the
                            // caller's callback is answered from `loginWithAuthCookie`.
                            loginWithAuthCookie(model.optJSONObject("data").optString("authcookie"), callback);
                            return;
                        }
                    } else if ("P01118".equals(code)) {
                        JSONObject data = model.optJSONObject("data");
                        // For P01118 the rebind token is saved in `LoginManager`, or "" when there
                        // is no data object. The request still ends as a failure with code P01118.
                        LoginManager.getInstance().setRebindToken(data != null ? data.optString("token") : "");

                    }
                }
                // This resolves to the anonymous callback's own `onFailed`, so the caller's
                // `onFailed` receives the code string. The code is null when the model is null or
                // has no "code".
                onFailed(code);
            }

            @Override
            public void onFailed(Object error) {
                // Transport or parse errors are forwarded unchanged, so the caller's `onFailed`
                // may receive either an error object or a code string.
                callback.onFailed(error);
            }
        });

            PassportCore.getHttpClient().request(apiCall);

    }

    /**
     * Adapts `PassportCore.verifyAuthToken`'s `DeviceCallback` to a `ResultCallback`. Success
     * carries no model, so the caller gets null.
     */
    private static void loginWithAuthCookie(String authCookie, final ResultCallback callback) {
        PassportCore.verifyAuthToken(authCookie, new DeviceCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(String code, String error) {
                // Verification failures and network errors both map to `onFailed(null)`, so the
                // caller cannot tell them apart.
                callback.onFailed(null);
            }

            @Override
            public void onNetworkError() {
                callback.onFailed(null);
            }
        });
    }
}

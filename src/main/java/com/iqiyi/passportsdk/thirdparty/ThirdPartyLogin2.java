/*
 * Builds third-party login requests from a token returned by `loginXiaomi` or `loginWeixin`, and
 * builds an auth-cookie fetch. It sends them through `PassportCore`'s HTTP client and returns the
 * request URL to the caller. Each login response is parsed into a `UserInfo.LoginResponse` by the
 * same helper object that built the URL. A response with code P01119 sends the request a second
 * time. Every other outcome goes to `ThirdPartyResponseHandler.handleResult` or to the listener's
 * `onFailure`.
 */
package com.iqiyi.passportsdk.thirdparty;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.thirdparty.login.AuthCookieLogin;
import com.iqiyi.passportsdk.thirdparty.login.WeixinLogin;
import com.iqiyi.passportsdk.thirdparty.login.XiaomiSsoLogin;

import org.json.JSONObject;

/**
 * Third party SSO login requests
 */
public class ThirdPartyLogin2 {

    /**
     * Login by Mi AccessToken, OpenID
     *
     * @param accessToken mi token
     * @param openID      mi id
     * @return request url
     */
    public static String loginXiaomi(final String accessToken, final String openID, final ThirdPartyLoginListener listener) {
        // Public entry always starts with `retried` false, so one repeat is allowed for this call.
        return loginXiaomi(accessToken, openID, listener, false);
    }

    /**
     * The `retried` flag bounds the repeats. The first call passes false and the repeat passes
     * true, so at most two requests are sent, and a second P01119 falls through to `handleResult`.
     */
    private static String loginXiaomi(final String accessToken, final String openID, final ThirdPartyLoginListener listener, final boolean retried) {
        final XiaomiSsoLogin xiaomiLogin = new XiaomiSsoLogin();
        String url = xiaomiLogin.buildSsoUrl(accessToken, openID);
        // `xiaomiLogin` builds the URL and also serves as the response parser, so one instance
        // handles both sides of the request.
        ApiCall apiCall = ApiCall.create(UserInfo.LoginResponse.class)
                .url(url)
                .parser(xiaomiLogin)
                .build().callback(new ResultCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse model) {
                        final String code = model.code;
                        // P01119: send the request again, once
                        if ("P01119".equals(code) && !retried) {
                            // The repeat rebuilds the URL and the call with the same token and id.
                            // The listener gets no extra `onStart` here.
                            loginXiaomi(accessToken, openID, listener, true);
                        } else {
                            // Every other code, success and a second P01119 included, goes
                            // through the shared handleResult mapping.
                            ThirdPartyResponseHandler.handleResult(code, model.passportId, listener);
                        }
                    }
                    @Override
                    public void onFailed(Object error) {
                        // A request or parse failure is not repeated and reaches the listener only
                        // as `onFailure`, with the error object dropped.
                        listener.onFailure();
                    }
                });
        // The URL returned is the one built above, whatever the later outcome.
        PassportCore.getHttpClient().request(apiCall);
        return url;
    }

    /**
     * Login by WeChat Token
     *
     * @param wxToken wechat token
     * @return request url
     */
    public static String loginWeixin(final String wxToken, final ThirdPartyLoginListener listener) {
        // Same pattern as `loginXiaomi`: the public overload starts with no repeat used.
        return loginWeixin(wxToken, listener, false);
    }

    private static String loginWeixin(final String wxToken, final ThirdPartyLoginListener listener, final boolean retried) {
        final WeixinLogin weixinLogin = new WeixinLogin();
        String url = weixinLogin.getWeixinCallbackUrl();
        // Unlike the other login, the token travels in the request params rather than the URL, so
        // the returned URL carries no token.
        ApiCall apiCall = ApiCall.create(UserInfo.LoginResponse.class)
                .url(url).method(1)
                .params(weixinLogin.buildWeixinParams(wxToken))
                .parser(weixinLogin)
                .cacheType(1)
                .build().callback(new ResultCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse model) {
                        String code = model.code;
                        // P01119: send the request again, once
                        if ("P01119".equals(code) && !retried) {
                            // A second P01119 goes to `handleResult`, whose switch has no case for
                            // it, so the listener gets `onFailure`.
                            loginWeixin(wxToken, listener, true);
                        } else {
                            ThirdPartyResponseHandler.handleResult(code, model.passportId, listener);
                        }
                    }
                    @Override
                    public void onFailed(Object error) {
                        listener.onFailure();
                    }
                });
        PassportCore.getHttpClient().request(apiCall);
        return url;
    }

    /**
     * Login by AuthCookie
     */
    public static String fetchAuthCookie(final ResultCallback<JSONObject> callback) {
        // No code mapping or repeat here: the caller's callback receives the parsed `JSONObject`,
        // or the failure, directly.
        final AuthCookieLogin authCookieLogin = new AuthCookieLogin();
        String url = authCookieLogin.getLoginUrl();
        ApiCall apiCall = ApiCall.create(JSONObject.class)
                .url(url)
                .parser(authCookieLogin)
                .cacheType(1)
                .build()
                .callback(callback);
        PassportCore.getHttpClient().request(apiCall);
        return url;
    }
}

/*
 * Builds the signed URL for phone-number quick login and parses its reply. On success the
 * logged-in user is stored in LoginManager, and the reply code is returned either way.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passport.util.PBUtils;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.network.BaseParser;
import com.iqiyi.passportsdk.network.CommonParams;
import com.iqiyi.passportsdk.util.NetworkUtils;

import org.json.JSONObject;

/**
 * 手机号快捷登录
 */
public class MobileThirdPartyLogin extends BaseParser {

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseMobileLogin(jsonObject);
    }

    /**
     * Area code, phone and auth code are appended as given, without URL encoding; requestType,
     * serviceId and new_device_login are fixed values.
     */
    public String buildMobileLoginUrl(String areaCode, String phone, String authCode) {
        StringBuilder builder = new StringBuilder("https://passport.iqiyi.com/apis/phone/mobile_thirdparty_token_login.action");

        builder.append("?");
        builder.append("requestType=").append(18);
        builder.append("&");
        builder.append("area_code=").append(areaCode);
        builder.append("&");
        builder.append("cellphoneNumber=").append(phone);
        builder.append("&");
        builder.append("authCode=").append(authCode);
        builder.append("&");
        builder.append("serviceId=").append(1);
        builder.append("&");
        builder.append("new_device_login=").append(1);

        // Only a logged-in session adds its token, URL-encoded, so a logged-out request carries no
        // token parameter.
        if (LoginManager.getInstance().isLoggedIn()) {
            builder.append("&");
            builder.append("token=").append(PBUtils.urlEncode(LoginManager.getInstance().getToken()));
        }
        return CommonParams.signUrl(builder.toString());
    }

    /**
     * Returns the reply code, or null for a null reply. Only code A00000 changes login state.
     */
    public String parseMobileLogin(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
        String code = getString(jsonObject, "code");
        JSONObject dataObject = getJSONObject(jsonObject, "data");
        // Read before the code check, so it is set on failure replies too, though this response is
        // stored only on success.
        loginResponse.errorCount = getInt(dataObject, "imgtype");


        if ("A00000".equals(code)) {
            JSONObject cookie = getJSONObject(dataObject, "cookie_qencry");
            JSONObject userInfo = getJSONObject(dataObject, "userinfo");
            JSONObject guidResult = getJSONObject(dataObject, "guidResult");
            loginResponse.setUid(getString(userInfo, "uid"));
            loginResponse.cookieQencry = getString(cookie, "value");
            loginResponse.uname = getString(userInfo, "nickname");
            loginResponse.token = getString(userInfo, "phoneno");
            // guidResult is optional; without it those four fields stay unset.
            if (guidResult != null) {
                loginResponse.regionCode = getString(guidResult, "privilege_content");
                loginResponse.birthday = getString(guidResult, "choose_content");
                loginResponse.gender = getString(guidResult, "accept_notice");
                loginResponse.city = getString(guidResult, "bind_type");
            }
            LoginManager.getInstance().setLoginResponse(loginResponse);
        }

        return code;
    }
}

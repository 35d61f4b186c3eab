/*
 * Exchanges a Xiaomi open ID and access token for a passport login: buildSsoUrl makes the signed
 * request and parseLoginResponse reads the reply. As in the other third-party parsers, the
 * returned object carries only code and message. Login state is written to LoginManager.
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
 * openid登录
 */

public class XiaomiSsoLogin extends BaseParser {

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseLoginResponse(jsonObject);
    }


    /**
     * Both values are URL-encoded; verifyPhone and is_reg_confirm are fixed to 1, and the query
     * ends in & before signing.
     */
    public String buildSsoUrl(String openId, String accessToken) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("https://passport.iqiyi.com/apis/thirdparty/xm_sso.action?");
        stringBuffer.append("openid=").append(PBUtils.urlEncode(openId)).append("&");
        stringBuffer.append("access_token=").append(PBUtils.urlEncode(accessToken)).append("&");
        stringBuffer.append("verifyPhone=").append("1").append("&");
        stringBuffer.append("is_reg_confirm=1").append("&");
        return CommonParams.signUrl(stringBuffer.toString());
    }


    public UserInfo.LoginResponse parseLoginResponse(JSONObject object) {
        UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
        // A null reply returns an empty response without touching LoginManager.
        if (object == null) {
            return loginResponse;
        }
        String code = getString(object, "code", null);
        String msg = getString(object, "msg", null);
        loginResponse.code = code;
        loginResponse.passportId = msg;
        JSONObject dataObject = getJSONObject(object, "data");
        switch (code) {
            // Success stores a response holding only the auth cookie, as cookieQencry, with no
            // user fields parsed; a missing authcookie stores null.
            case "A00000":
                String authcookie = getString(dataObject, "authcookie", null);
                UserInfo.LoginResponse authResponse = new UserInfo.LoginResponse();
                authResponse.cookieQencry = authcookie;
                LoginManager.getInstance().setLoginResponse(authResponse);
                break;
            // Uses the same follow-up codes as the WeChat and token-saving parsers. P00801 and
            // P00803 save the token with phone and area code or with email, P00807 keeps a pending
            // token and P01118 a rebind token. Values default to empty strings, and nothing
            // happens without a data object.
            case "P00801":
                if (dataObject != null) {
                    String token = getString(dataObject, "token", "");
                    LoginManager.getInstance().saveToken(token, true);
                    LoginManager.getInstance().setPhone(getString(dataObject, "phone", ""));
                    LoginManager.getInstance().setAreaCode(getString(dataObject, "area_code", ""));
                }
                break;
            case "P00803":
                if (dataObject != null) {
                    String token = getString(dataObject, "token", "");
                    LoginManager.getInstance().saveToken(token, true);
                    LoginManager.getInstance().setEmail(getString(dataObject, "email", ""));
                }
                break;
            case "P00807":
                if (dataObject != null) {
                    String token = getString(dataObject, "token", "");
                    LoginManager.getInstance().setPendingToken(token);
                }
                break;
            case "P01118":
                if (dataObject != null) {
                    String token = getString(dataObject, "token", "");
                    LoginManager.getInstance().setRebindToken(token);
                }
                break;
            // Unlisted codes return code and message only.
            default:
                break;
        }

        return loginResponse;
    }
}

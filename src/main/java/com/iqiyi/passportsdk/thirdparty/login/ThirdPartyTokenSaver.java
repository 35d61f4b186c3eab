/*
 * Prepares the request parameters that save a third-party authorization token and parses the
 * reply. parseLoginResponse returns only the code and message. Everything else goes into
 * LoginManager: a success becomes the current login response, and specific codes store a token
 * with phone or email, a pending token or a rebind token.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import android.text.TextUtils;

import com.iqiyi.passport.util.DeviceIdentity;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.network.BaseParser;
import com.iqiyi.passportsdk.network.CommonParams;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 第三方授权token保存
 */
public class ThirdPartyTokenSaver extends BaseParser {

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseLoginResponse(jsonObject);
    }

    /**
     * TreeMap keeps keys sorted; source is turned into a string, icon is added only when
     * non-empty, and the common parameters are merged in last into the same sorted map.
     */
    public Map<String, String> buildSaveTokenParams(int source, String ouid, String ouname, String atoken, String expire, String icon) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("source", "" + source);
        params.put("ouid", ouid);
        params.put("atoken", atoken);
        params.put("ouname", ouname);
        params.put("expire", expire);
        params.put("verifyPhone", "1");
        params.put("is_reg_confirm", "1");
        params.put("union_app", PassportCore.getSdkConfig().getSdkId());
        if (!TextUtils.isEmpty(icon)) {
            params.put("icon", icon);
        }
        params.put("envinfo", DeviceIdentity.getEnvInfo());
        CommonParams.addCommonParams(params);
        return params;
    }

    /**
     * The returned object carries only code and msg. The parsed user goes into a separate response
     * stored in LoginManager, so account fields must be read from there.
     */
    public UserInfo.LoginResponse parseLoginResponse(JSONObject jsonObject) {
        UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
        String code = getString(jsonObject, "code");
        String msg = getString(jsonObject, "msg");
        loginResponse.code = code;
        loginResponse.passportId = msg;
        JSONObject dataObject = getJSONObject(jsonObject, "data");
        switch (code) {
            case "A00000": {
                // Account fields come from data.userinfo and the cookie from data.authcookie; guid
                // is optional.
                JSONObject userInfoObject = getJSONObject(dataObject, "userinfo");
                JSONObject guidObject = getJSONObject(dataObject, "guid");
                UserInfo.LoginResponse authResponse = new UserInfo.LoginResponse();
                authResponse.setUid(getString(userInfoObject, "uid"));
                authResponse.cookieQencry = getString(dataObject, "authcookie");
                authResponse.uname = getString(userInfoObject, "uname");
                authResponse.token = getString(userInfoObject, "phone");
                if (guidObject != null) {
                    authResponse.regionCode = getString(guidObject, "privilege_content");
                    authResponse.birthday = getString(guidObject, "choose_content");
                    authResponse.gender = getString(guidObject, "accept_notice");
                    authResponse.city = getString(guidObject, "bind_type");
                }
                LoginManager.getInstance().setLoginResponse(authResponse);
                break;
            }
            // P00801 and P00803 both save the token through saveToken(token, true). P00801 also
            // stores phone and area code and P00803 stores email, with missing values stored as
            // empty strings.
            case "P00801": {
                if (dataObject != null) {
                    String token = getString(dataObject, "token", "");
                    LoginManager.getInstance().saveToken(token, true);
                    LoginManager.getInstance().setPhone(getString(dataObject, "phone", ""));
                    LoginManager.getInstance().setAreaCode(getString(dataObject, "area_code", ""));
                }
                break;
            }
            case "P00803": {
                if (dataObject != null) {
                    String token = getString(dataObject, "token", "");
                    LoginManager.getInstance().saveToken(token, true);
                    LoginManager.getInstance().setEmail(getString(dataObject, "email", ""));
                }
                break;
            }
            // P00807 and P01118 keep the token as a pending or rebind token instead of saving it;
            // without a data object nothing is stored.
            case "P00807": {
                if (dataObject != null) {
                    String token = getString(dataObject, "token", "");
                    LoginManager.getInstance().setPendingToken(token);
                }
                break;
            }
            case "P01118": {
                if (dataObject != null) {
                    String token = getString(dataObject, "token", "");
                    LoginManager.getInstance().setRebindToken(token);
                }
                break;
            }
            // Unlisted codes change no state and return just the code and message.
            default:
                break;

        }
        return loginResponse;
    }

    /**
     * Fixed endpoint for saving the token.
     */
    public String getSaveTokenUrl() {
        return "https://passport.iqiyi.com/apis/thirdparty/save_auth_token.action";
    }
}

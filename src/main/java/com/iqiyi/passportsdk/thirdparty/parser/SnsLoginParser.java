/*
 * Reads a social-login response string and acts on its "code". On "A00000", user, cookie and
 * optional guide fields go into a separate LoginResponse that is handed to the LoginManager
 * singleton. The codes "P00801", "P00803", "P00807" and "P01118" pass a token, plus contact fields
 * where present, to matching LoginManager setters. Callers learn the outcome from the code on the
 * returned object and read everything else through LoginManager. parseJson forwards to parse,
 * which returns null.
 */
package com.iqiyi.passportsdk.thirdparty.parser;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.network.BaseParser;
import com.iqiyi.passportsdk.util.LogBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsLoginParser extends BaseParser {
    public Object parseJson(JSONObject object) {
        return parse(object);
    }

    // The returned response only carries code and message; user data is handed to LoginManager.
    public UserInfo.LoginResponse parseLoginResponse(String string) {
        UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
        // A null string returns a fresh, unfilled response rather than null, so callers can read
        // its fields without a null check.
        if (string == null) return loginResponse;

        try {
            // This second instance holds the user data and is never returned; it reaches the rest
            // of the code only through setLoginResponse.
            UserInfo.LoginResponse userResponse = new UserInfo.LoginResponse();
            JSONObject object = new JSONObject(string);

            String code = getString(object, "code");
            String msg = getString(object, "msg");
            // These are set before "data" is read or the switch runs. A JSONException thrown after
            // this point still returns a response carrying the code and message.
            loginResponse.code = code;
            loginResponse.passportId = msg;

            JSONObject dataObj = getJsonObject(object, "data");
            // Any code not listed below falls to default, and the returned response then holds
            // only the code and message.
            switch (code) {
                case "A00000":
                    JSONObject cookieObject = getJsonObject(dataObj, "cookie_qencry");
                    JSONObject userInfoObj = getJsonObject(dataObj, "userinfo");
                    JSONObject guidResultObj = getJsonObject(dataObj, "guidResult");
                    userResponse.setUid(getString(userInfoObj, "uid"));
                    userResponse.cookieQencry = getString(cookieObject, "value");
                    userResponse.uname = getString(userInfoObj, "nickname");
                    userResponse.token = getString(userInfoObj, "phoneno");
                    // guidResult may be absent. In that case the four fields below keep the values
                    // a new LoginResponse starts with.
                    if (guidResultObj != null) {
                        userResponse.regionCode = getString(guidResultObj, "privilege_content");
                        userResponse.birthday = getString(guidResultObj, "choose_content");
                        userResponse.gender = getString(guidResultObj, "accept_notice");
                        userResponse.city = getString(guidResultObj, "bind_type");
                    }
                    // Called only for "A00000"; the other codes never replace the stored login
                    // response.
                    LoginManager.getInstance().setLoginResponse(userResponse);
                    break;
                // "P00801" and "P00803" pass true to saveToken, while "P00807" keeps the
                // token as pending. A missing token, phone, area code or email is stored as "".
                case "P00801":
                    // When "data" is missing, LoginManager is left untouched and only the code
                    // tells the caller what happened.
                    if (dataObj != null) {
                        LoginManager.getInstance().saveToken(getStringOrDefault(dataObj, "token", ""), true);
                        LoginManager.getInstance().setPhone(getStringOrDefault(dataObj, "phone", ""));
                        LoginManager.getInstance().setAreaCode(getStringOrDefault(dataObj, "area_code", ""));
                    }
                    break;
                case "P00803":
                    if (dataObj != null) {
                        LoginManager.getInstance().saveToken(getStringOrDefault(dataObj, "token", ""), true);
                        LoginManager.getInstance().setEmail(getStringOrDefault(dataObj, "email", ""));
                    }
                    break;
                case "P00807":
                    if (dataObj != null) {
                        LoginManager.getInstance().setPendingToken(getStringOrDefault(dataObj, "token", ""));
                    }
                    break;
                // Used only for "P01118": the token is stored as a rebind token, separate from the
                // saved and pending tokens.
                case "P01118":
                    if (dataObj != null) {
                        LoginManager.getInstance().setRebindToken(getStringOrDefault(dataObj, "token", ""));
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // The error is logged, not rethrown. For an unparsable string the returned response is
            // still the unfilled one created above.
            LogBuffer.log("SNSLoginParser---->", e.getMessage());
        }

        return loginResponse;
    }

    /**
     * Always null, so parseJson also returns null.
     */
    public UserInfo.LoginResponse parse(JSONObject object) {
        return null;
    }
}

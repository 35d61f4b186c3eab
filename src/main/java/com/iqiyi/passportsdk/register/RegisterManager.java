package com.iqiyi.passportsdk.register;

import com.iqiyi.passport.api.UserInfoHelper;
import com.iqiyi.passport.util.DeviceIdentity;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.helper.RequestCallback;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.internal.PassportUrls;
import com.iqiyi.passportsdk.login.LoginManager;

import org.json.JSONObject;

/**
 * The steps after a register or an SMS-code login: setting the account's password
 * (set_pwd.action) and binding the phone with an optional password (direct_bind_phone.action).
 * Code A00000 is success; any other code goes to onFailed with the server's msg, and a failed
 * request to onNetworkError.
 */
public class RegisterManager {

    private static final RegisterManager INSTANCE = new RegisterManager();

    public static RegisterManager getInstance() {
        return INSTANCE;
    }

    /**
     * encrypted tells whether password is already encoded for the wire; a plain password is
     * encoded here. The token saved by the register or login step goes along.
     */
    public void setPassword(String password, boolean encrypted, RequestCallback callback) {
        String pwd = encrypted ? password : PassportUrls.encodeParam(password);
        ApiCall<JSONObject> call = PassportCore.getModule().setPassword(UserInfoHelper.getAuthCookie(), pwd,
                nullToEmpty(LoginManager.getInstance().getToken()), "", "", DeviceIdentity.getEnvInfo());
        send(call, callback);
    }

    /**
     * Binds areaCode/phone with the SMS authCode; an empty password binds without one. In the
     * SMS-code login flow (fromVcodeLogin) the login's token goes along and the request type is 1,
     * otherwise 0.
     */
    public void bindPhone(boolean fromVcodeLogin, String areaCode, String phone, String authCode, String password,
                          RequestCallback callback) {
        String pwd = password == null || password.length() == 0 ? "" : PassportUrls.encodeParam(password);
        String token = fromVcodeLogin ? nullToEmpty(LoginManager.getInstance().getToken()) : "";
        ApiCall<JSONObject> call = PassportCore.getModule().directBindPhone(areaCode, phone,
                UserInfoHelper.getAuthCookie(), authCode, "1", pwd, DeviceIdentity.getEnvInfo(), "1",
                fromVcodeLogin ? "1" : "0", token);
        send(call, callback);
    }

    private void send(ApiCall<JSONObject> call, final RequestCallback callback) {
        call.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (callback == null) {
                    return;
                }
                if (result != null && "A00000".equals(result.optString("code"))) {
                    callback.onSuccess();
                } else if (result != null) {
                    callback.onFailed(result.optString("code"), result.optString("msg"));
                } else {
                    callback.onNetworkError();
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });
        PassportCore.getRequestQueue().add(call);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}

/*
 * Builds the request parameters that exchange a WeChat authorization code for a passport login and
 * parses the reply. The parse keeps only the code and message in its returned object and writes
 * the rest into LoginManager. On success that is a full login response with VIP and guid fields.
 * Specific codes instead store a saved token with phone or email, a pending token or a rebind
 * token. A null reply returns an empty response and touches no state.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passport.util.DeviceIdentity;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.network.BaseParser;
import com.iqiyi.passportsdk.network.CommonParams;
import com.iqiyi.passportsdk.util.LogBuffer;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 微信登录
 */

public class WeixinLogin extends BaseParser {

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseWeixinLogin(jsonObject);
    }

    /**
     * The code is sent as given; type, isapp and the two flags are fixed values, and common
     * parameters are merged last into the sorted TreeMap.
     */
    public Map<String, String> buildWeixinParams(String code) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("type", "29");
        params.put("isapp", "1");
        params.put("verifyPhone", "1");
        params.put("code", code);
        params.put("envinfo", DeviceIdentity.getEnvInfo());
        params.put("union_app", PassportCore.getSdkConfig().getSdkId());
        params.put("is_reg_confirm", "1");
        CommonParams.addCommonParams(params);
        return params;
    }

    /**
     * The returned response holds only code and msg; parsed account data is stored through
     * LoginManager instead.
     */
    public UserInfo.LoginResponse parseWeixinLogin(JSONObject jsonObject) {
        UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
        if (jsonObject == null) {
            return loginResponse;
        }
        String code = getString(jsonObject, "code");
        String msg = getString(jsonObject, "msg");
        loginResponse.code = code;
        loginResponse.passportId = msg;
        JSONObject dataObject = getJSONObject(jsonObject, "data");
        switch (code) {
            case "A00000": {
                UserInfo.LoginResponse response = new UserInfo.LoginResponse();
                response.setUid(getString(dataObject, "uid"));
                response.uname = getString(dataObject, "uname");
                response.cookieQencry = getString(dataObject, "cookie_qencry");
                response.sessionId = getString(dataObject, "login_state");
                response.email = getString(dataObject, "icon");
                response.accountType = getString(dataObject, "accountType");
                // nickname is set only when the data object has an email key; otherwise it stays
                // unset.
                if (dataObject != null && dataObject.has("email")) {
                    response.nickname = getString(dataObject, "email");
                }

                // VIP and guid parsing share one try block. An exception there is logged, and the
                // partly filled response is still stored below.
                UserInfo.Vip vip = new UserInfo.Vip();
                try {
                    JSONObject qiyiVipInfo = getJSONObject(dataObject, "qiyi_vip_info");
                    // Without qiyi_vip_info the Vip object stays empty but is still attached to
                    // the response.
                    if (qiyiVipInfo != null) {
                        vip.level = getString(qiyiVipInfo, "level");
                        vip.status = getString(qiyiVipInfo, "status");
                        vip.payType = getString(qiyiVipInfo, "pay_type");
                        // name, deadline, surplus, channel and autoRenew default to empty strings
                        // when absent.
                        vip.name = getString(qiyiVipInfo, "name", "");
                        vip.vType = getString(qiyiVipInfo, "v_type");
                        vip.type = getString(qiyiVipInfo, "type");
                        vip.deadline = getString(qiyiVipInfo, "deadline", "");
                        vip.surplus = getString(qiyiVipInfo, "surplus", "");
                        vip.channel = getString(qiyiVipInfo, "channel", "");
                        vip.autoRenew = getString(qiyiVipInfo, "autoRenew", "");
                    }
                    response.vip = vip;

                    JSONObject guidObject = getJSONObject(dataObject, "guid");
                    response.city = getString(guidObject, "bind_type");
                    response.regionCode = getString(guidObject, "privilege_content");
                    response.gender = getString(guidObject, "accept_notice");
                    response.birthday = getString(guidObject, "choose_content");
                } catch (Exception e) {
                    LogBuffer.logFormat("IfaceWeixinLoginTask", "parse:%s", e.getMessage());
                }
                // Stored whether or not the VIP and guid step threw.
                LoginManager.getInstance().setLoginResponse(response);
                break;
            }
            // Handles tokens as ThirdPartyTokenSaver does. P00801 and P00803 save the token with
            // phone and area code or with email, P00807 keeps a pending token and P01118 a rebind
            // token. Each case needs a data object.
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
            case "P00807": {
                if (dataObject != null) {
                    String token = getString(dataObject, "token", "");
                    LoginManager.getInstance().setPendingToken(token);
                }
                break;
            }
            case "P01118":
                if (dataObject != null) {
                    String token = getString(dataObject, "token", "");
                    LoginManager.getInstance().setRebindToken(token);
                }
                break;
            // Other codes leave login state untouched.
            default:
                break;

        }

        return loginResponse;

    }

    /**
     * Fixed callback endpoint for the WeChat exchange.
     */
    public String getWeixinCallbackUrl() {
        return "https://passport.iqiyi.com/apis/thirdparty/weixin_callback.action";
    }
}

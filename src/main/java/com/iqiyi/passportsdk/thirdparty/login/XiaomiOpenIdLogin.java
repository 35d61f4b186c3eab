/*
 * Builds the Xiaomi account URL that looks up an open ID for a client ID and token, and reads the
 * ID from the reply.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passportsdk.network.BaseParser;

import org.json.JSONObject;

/**
 * 根据client_id和token获取小米用户openid
 */
public class XiaomiOpenIdLogin extends BaseParser {

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseOpenId(jsonObject);
    }

    /**
     * clientId and token are appended without URL encoding; agenttype is a fixed value.
     */
    public String buildOpenIdUrl(String clientId, String token) {
        return "https://open.account.xiaomi.com/user/openidV2?" + "agenttype=" + "21"
                + "&clientId=" + clientId + "&token=" + token;
    }

    public String parseOpenId(JSONObject jsonObject) {

        // Returns null unless code is exactly 0, and a missing code reads as -1. On code 0 the
        // result is data.openId, or null when data or the key is absent.
        long code = getLong(jsonObject, "code", -1L);
        if (code != 0) {
            return null;
        }
        String openid = null;
        JSONObject dataObject = getJSONObject(jsonObject, "data");
        if (dataObject != null) {
            openid = getString(dataObject, "openId", null);
        }
        return openid;
    }
}

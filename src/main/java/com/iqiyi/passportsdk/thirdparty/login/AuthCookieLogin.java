/*
 * Builds the signed request that exchanges the stored auth cookie for account data, and parses the
 * reply down to its data object.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.network.BaseParser;
import com.iqiyi.passportsdk.network.CommonParams;

import org.json.JSONObject;

/**
 * 使用authcookie请求get_pa_by_authcookie接口
 */

public class AuthCookieLogin extends BaseParser {

    @Override
    public Object parse(JSONObject jsonObject) {
        return extractData(jsonObject);
    }

    public String getLoginUrl() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("https://passport.iqiyi.com/apis/user/get_pa_by_authcookie.action?");
        // The cookie is appended without URL encoding, and the query ends in & before signUrl
        // receives it.
        stringBuffer.append("authcookie=").append(VipUtils.getAuthCookie()).append("&");
        return CommonParams.signUrl(stringBuffer.toString());
    }

    /**
     * Only the nested data object is returned; the reply code and everything else are dropped.
     */
    public JSONObject extractData(JSONObject jsonObject) {
        return getJSONObject(jsonObject, "data");
    }
}

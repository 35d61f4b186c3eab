/*
 * Reads a security-check reply into a CheckEnvResult. Code is always set. On A00000, level,
 * secure_page, auth_type and token come from data; on any other code only msg is kept.
 */
package com.iqiyi.passportsdk.response;

import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.network.BaseParser;

import org.json.JSONObject;

/**
 * parse result of security-level and token.
 */
public class SecurityInfoParser extends BaseParser {
    @Override
    public Object parse(JSONObject json) {
        return parseSecurityInfo(json);
    }

    public CheckEnvResult parseSecurityInfo(JSONObject json) {
        CheckEnvResult result = new CheckEnvResult();
        result.setCode(getString(json, "code"));
        if ("A00000".equals(result.getCode())) {
            JSONObject data = getJSONObject(json, "data");
            result.setLevel(getInt(data, "level"));
            result.setSecurePage(getInt(data, "secure_page"));
            result.setAuthType(getInt(data, "auth_type"));
            result.setToken(getString(data, "token"));
        } else {
            // On failure, level, secure page, auth type and token are never set here.
            result.setMsg(getString(json, "msg"));
        }
        return result;
    }
}

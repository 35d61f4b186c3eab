/*
 * Turns a bind-info reply into a UserBindInfo, or null when the input is null. Code and msg are
 * always copied. The four guidance strings come from data.guid only on code "A00000".
 */
package com.iqiyi.passportsdk.response;

import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.network.BaseParser;

import org.json.JSONObject;

public class BindInfoParser extends BaseParser {

    @Override
    public Object parse(JSONObject json) {
        return parseBindInfo(json);
    }

    public UserBindInfo parseBindInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        UserBindInfo userBindInfo = new UserBindInfo();
        // data
        JSONObject jsonObjectData = getJSONObject(jsonObject, "data");
        // code
        String strCode = getString(jsonObject, "code");
        // msg
        String strMsg = getString(jsonObject, "msg");

        userBindInfo.code = strCode;
        userBindInfo.msg = strMsg;

        // A non-success code or missing data returns early with the guid fields left unset, so
        // callers must check code.
        if (!"A00000".equals(strCode) || jsonObjectData == null) {
            return userBindInfo;
        }

        JSONObject jsonObjectGuid = getJSONObject(jsonObjectData, "guid");

        // A missing guid object is tolerated; the result still counts as successful by its code,
        // just without guidance texts.
        if (jsonObjectGuid != null) {
            userBindInfo.privilegeContent = getString(jsonObjectGuid, "privilege_content");
            userBindInfo.chooseContent = getString(jsonObjectGuid, "choose_content");
            userBindInfo.acceptNotice = getString(jsonObjectGuid, "accept_notice");
            userBindInfo.bindType = getString(jsonObjectGuid, "bind_type");
        }

        return userBindInfo;
    }
}

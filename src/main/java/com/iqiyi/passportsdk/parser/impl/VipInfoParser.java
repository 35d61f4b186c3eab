package com.iqiyi.passportsdk.parser.impl;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.network.BaseParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the vip_info answer (LoginManager.fetchVipInfo) into a LoginResponse holding the four
 * VIP objects and the vip_list; a code other than A00000 gives null.
 */
public class VipInfoParser extends BaseParser {
    @Override
    public Object parse(JSONObject json) {
        if (json == null || !"A00000".equals(getString(json, "code"))) {
            return null;
        }
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.vip = new UserInfo.Vip();
        response.tennisVip = new UserInfo.TennisVip();
        response.funVip = new UserInfo.FunVip();
        response.sportVip = new UserInfo.SportVip();
        JSONObject data = getJSONObject(json, "data");
        JSONArray vipList = data != null ? getJSONArray(data, "vip_list") : getJSONArray(json, "vip_list");
        addVipList(vipList, response);
        return response;
    }
}

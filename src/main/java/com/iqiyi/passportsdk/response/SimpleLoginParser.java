/*
 * Builds a minimal UserInfo.LoginResponse from a reply whose data is a bare VIP array. Code and
 * the message text are copied, and the array goes to the inherited addVipList.
 */
package com.iqiyi.passportsdk.response;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.network.BaseParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleLoginParser extends BaseParser
{

    @Override
    public Object parse(JSONObject json) {
        return parseSimpleLogin(json);
    }

    public UserInfo.LoginResponse parseSimpleLogin(JSONObject json)
    {
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        // All four VIP holders are created and preset to code A00301 before parsing, so each is
        // non-null whatever the reply holds.
        UserInfo.Vip vip = new UserInfo.Vip();
        UserInfo.TennisVip tennisVip = new UserInfo.TennisVip();
        UserInfo.FunVip funVip = new UserInfo.FunVip();
        UserInfo.SportVip sportVip = new UserInfo.SportVip();

        response.vip = vip;
        response.tennisVip = tennisVip;
        response.funVip = funVip;
        response.sportVip = sportVip;
        // 标记状态
        tennisVip.code = "A00301";
        vip.code = "A00301";
        funVip.code = "A00301";
        sportVip.code = "A00301";

        String code = getString(json, "code");
        // Unlike the other parsers, msg is read from the "message" key, not "msg".
        String msg = getString(json, "message");
        JSONArray vipListArray = getJSONArray(json, "data");

        response.code = code;
        response.msg = msg;
        addVipList(vipListArray, response);

        return response;
    }
}

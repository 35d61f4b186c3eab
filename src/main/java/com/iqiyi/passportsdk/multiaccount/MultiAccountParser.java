package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.account.MultiAccountInfo;
import com.iqiyi.passportsdk.network.BaseParser;

import org.json.JSONObject;

/**
 * Parses rec/multi_account.action: with code A00000, data.show says whether the account dialog
 * should be offered. Any other answer parses to null.
 */
public class MultiAccountParser extends BaseParser {

    @Override
    public Object parse(JSONObject json) {
        if (json == null || !"A00000".equals(json.optString("code"))) {
            return null;
        }
        MultiAccountInfo info = new MultiAccountInfo();
        JSONObject data = getJSONObject(json, "data");
        info.show = data != null && data.optBoolean("show", false);
        return info;
    }
}

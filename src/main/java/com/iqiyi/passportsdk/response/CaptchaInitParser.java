/*
 * Maps a captcha-init reply onto the generic CardInfo bean, using its fields as slots. name holds
 * the response code, subtitle the captcha type and tags the available captcha list. iconUrl and
 * url take the two tokens, label the content and description the service number. On any code other
 * than A00000 only title is set, from msg.
 */
package com.iqiyi.passportsdk.response;

import com.iqiyi.passportsdk.bean.CardInfo;
import com.iqiyi.passportsdk.network.BaseParser;
import com.iqiyi.passportsdk.util.JsonUtils;
import com.iqiyi.passportsdk.util.LogBuffer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse the captcha init response.
 */
public class CaptchaInitParser extends BaseParser {
    @Override
    public Object parse(JSONObject json) {
        return parseInitResult(json);
    }

    public CardInfo parseInitResult(JSONObject json) {
        CardInfo result = new CardInfo();
        result.setName(getString(json, "code"));
        if ("A00000".equals(result.getName())) {
            JSONObject data = getJSONObject(json, "data");
            if (data != null) {
                result.setSubtitle(getString(data, "captchaType"));
                JSONArray tags = JsonUtils.getJSONArray(data, "availableCaptchaList");
                // tags becomes a fresh empty list whenever data exists, even if
                // availableCaptchaList is absent. Without data it is never set.
                result.setTags(new ArrayList<String>());
                for (int i = 0; tags != null && i < tags.length(); i++)
                    try {
                        result.getTags().add(tags.getString(i));
                    } catch (JSONException e) {
                        LogBuffer.log("VerifyCenterInitParser ", e.getMessage());
                    }
                JSONObject initData = getJSONObject(data, "initData");
                result.setIconUrl(getString(initData, "token"));
                result.setUrl(getString(initData, "secondToken"));
                result.setLabel(getString(initData, "content"));
                result.setDescription(getString(initData, "serviceNum"));
            }
        } else {
            result.setTitle(getString(json, "msg"));
        }
        return result;
    }
}

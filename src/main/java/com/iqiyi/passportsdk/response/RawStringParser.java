package com.iqiyi.passportsdk.response;

import com.iqiyi.passportsdk.network.BaseParser;

import org.json.JSONObject;

/**
 * Converts the response to a string without any processing.
 */
public class RawStringParser extends BaseParser {
    @Override
    public Object parse(JSONObject json) {
        return toRawString(json);
    }

    /**
     * A null response becomes the string "null", not a null reference.
     */
    public String toRawString(JSONObject json) {
        return String.valueOf(json);
    }
}

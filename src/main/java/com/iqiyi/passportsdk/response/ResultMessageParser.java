/*
 * Turns a reply's code into one message string. A00000 gives "success", and A00006 gives a fixed
 * invalid-nickname-or-signature text. P00600 gives the code itself. Anything else gives msg, or a
 * fixed server-error text when msg is missing.
 */
package com.iqiyi.passportsdk.response;

import com.iqiyi.passportsdk.network.BaseParser;

import org.json.JSONObject;

/**
 * Parse message and code to human-readable text.
 */
public class ResultMessageParser extends BaseParser {
    @Override
    public Object parse(JSONObject json) {
        return parseResultMessage(json);
    }

    public String parseResultMessage(JSONObject json) {
        String message;
        String code = getString(json, "code");
        switch (code) {
            case "A00000":
                message = "success";
                break;
            case "A00006":
                message = "输入的昵称或个性签名不合法";
                break;
            case "P00600":
                // P00600 ignores msg and returns the bare code string.
                message = "P00600";
                break;
            default:
                if (json.has("msg")) {
                    message = getString(json, "msg");
                } else {
                    message = "服务器异常";
                }
                // P00181 keeps its code as a "P00181#" prefix on the message.
                if ("P00181".equals(code)) {
                    message = "P00181#" + message;
                }
                break;
        }
        return message;
    }
}

/*
 * Converts a reply's code into one display string. A00000 gives "success", and A00006 gives a
 * fixed text saying the nickname or signature is invalid. Any other code gives the server msg.
 */
package com.iqiyi.passportsdk.response;

import com.iqiyi.passportsdk.network.BaseParser;

import org.json.JSONObject;

public class ErrorMessageParser extends BaseParser {
    @Override
    public Object parse(JSONObject json) {
        return parseErrorMessage(json);
    }

    public String parseErrorMessage(JSONObject json){
        String msg;
        String code = getString(json, "code");
        switch (code){
            case "A00000":
                msg = "success";
                break;
            case "A00006":
                msg = "输入的昵称或个性签名不合法";
                break;
            default:
                if (json.has("msg")) {
                    msg = getString(json, "msg");
                } else {
                    msg = "服务器异常";
                }
                // Without msg a fixed server-error text is used instead. For P00181 either text
                // gets the "P00181#" prefix.
                if ("P00181".equals(code)) {
                    msg = "P00181#" + msg;
                }
                break;
        }
        return msg;
    }
}

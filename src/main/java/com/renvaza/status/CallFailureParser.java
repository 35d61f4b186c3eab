package com.renvaza.status;

import org.json.JSONObject;

/**
 * Reads the failure code of a SIP "callfailure" event. Its text is the status code itself ("486"), or a JSON
 * object holding it under "code" (or "status"); anything else gives -1.
 */
public class CallFailureParser {
    public static int parse(String data) {
        if (data == null) {
            return -1;
        }
        String text = data.trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
        }
        try {
            JSONObject json = new JSONObject(text);
            return json.has("code") ? json.optInt("code", -1) : json.optInt("status", -1);
        } catch (Exception e) {
            return -1;
        }
    }
}

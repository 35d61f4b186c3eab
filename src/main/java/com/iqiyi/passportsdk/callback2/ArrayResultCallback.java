/*
 * Adapts a raw JSON reply to a typed callback that receives the array under "data". onSuccess
 * casts the response to JSONObject, so any other type throws ClassCastException. It then hands the
 * object to dispatchResponse, which routes on the "code" field. Failures pass straight through,
 * and a null callback silently drops every result.
 */
package com.iqiyi.passportsdk.callback2;

import com.iqiyi.passportsdk.http.callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArrayResultCallback implements ResultCallback {
    private ResultCallback<JSONArray> callback;

    public ArrayResultCallback(ResultCallback<JSONArray> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object response) {
        JSONObject json = (JSONObject) response;
        dispatchResponse(json);
    }

    @Override
    public void onFailure(Object exception) {
        if (callback != null)
            callback.onFailure(exception);
    }

    public void dispatchResponse(JSONObject json) {
        String code = json.optString("code");
        String message = json.optString("msg");
        // A00000 delivers the data array, which is null when it is absent. P00181 fails with the
        // message prefixed, so msg "x" becomes "P00181#x". Any other code fails with msg alone,
        // which is empty when missing.
        if ("A00000".equals(code)) {
            JSONArray data = json.optJSONArray("data");
            if (callback != null)
                callback.onSuccess(data);
        } else if ("P00181".equals(code)) {
            if (callback != null)
                callback.onFailure("P00181#" + message);
        } else {
            if (callback != null)
                callback.onFailure(message);
        }
    }
}

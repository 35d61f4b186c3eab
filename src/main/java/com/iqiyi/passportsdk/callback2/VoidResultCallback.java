/*
 * Adapts a raw JSON reply to a callback that only needs success or failure. onSuccess casts the
 * response to JSONObject and routes it by "code" in dispatchResponse. A null callback drops every
 * outcome.
 */
package com.iqiyi.passportsdk.callback2;

import com.iqiyi.passportsdk.http.callback.ResultCallback;

import org.json.JSONObject;

public class VoidResultCallback implements ResultCallback {
    private ResultCallback<Void> callback;

    public VoidResultCallback(ResultCallback<Void> callback) {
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
        // A00000 reports success with a null value. P00181 fails with "P00181#" plus msg. Every
        // other code fails with msg, possibly empty.
        if ("A00000".equals(code)) {
            if (callback != null)
                callback.onSuccess(null);
        } else if ("P00181".equals(code)) {
            if (callback != null)
                callback.onFailure("P00181#" + message);
        } else {
            if (callback != null)
                callback.onFailure(message);
        }
    }
}

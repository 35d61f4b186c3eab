/*
 * Wraps PassportApi calls in asynchronous helpers that build an ApiCall, attach a callback
 * translating the raw response into a caller-facing outcome, and enqueue it on PassportClient's
 * core storage. Results reach the caller only through the supplied callback or listener, which may
 * be null, in which case the outcome is dropped.
 */
package com.iqiyi.passport.api2;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.helper.RegionListener;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.response.RegionParser;
import com.iqiyi.passportsdk.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PassportRequests {
    /**
     * Returns the call's key as soon as it is enqueued; the boolean answer arrives later through
     * callback.
     */
    public static String checkAccountExists(
            String areaCode,
            String account,
            final ResultCallback<Boolean> callback) {
        PassportApi loginApi = PassportClient.getService(PassportApi.class);
        ApiCall<JSONObject> apiCall = loginApi.checkAccount(areaCode, account);
        apiCall.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                handleResponse(result);
            }

            @Override
            public void onFailure(Object response) {
                if (callback != null) {
                    callback.onFailure(response);
                }
            }

            private void handleResponse(JSONObject response) {
                String code = JsonUtils.getString(response, "code");
                // Success needs both code "A00000" and a data field, for example
                // {"code":"A00000","data":true} gives onSuccess(true); optBoolean yields false
                // when data is neither a boolean nor a "true"/"false" string.
                if ("A00000".equals(code) && response.has("data")) {
                    if (callback != null) {
                        callback.onSuccess(response.optBoolean("data"));
                    }
                } else {
                    if (callback != null) {
                        // P00159 is passed as the bare code string so callers can match it; every
                        // other failure passes the msg value, which is null when msg is absent.
                        if ("P00159".equals(code)) {
                            callback.onFailure("P00159");
                        } else {
                            callback.onFailure(response.opt("msg"));
                        }
                    }
                }
            }
        });
        PassportClient.getCoreStorage().enqueue(apiCall);
        return apiCall.getKey();
    }

    public static void loadAreaCodes(
            int useCase,
            final RegionListener listener) {
        // The service comes from getUserInfoHelper rather than getService, yet is used as a
        // PassportApi.
        PassportApi loginApi = PassportClient.getUserInfoHelper();
        ApiCall<Map<String, List<Region>>> apiCall = loginApi.getSupportAreaCodes(1, 1, useCase);
        // Without this parser the call could not yield the Map-of-Region type its callback
        // expects.
        apiCall.setParser(new RegionParser());
        apiCall.setCallback(new ResultCallback<Map<String, List<Region>>>() {
            @Override
            public void onSuccess(Map<String, List<Region>> result) {
                handleRegions(result);
            }

            @Override
            public void onFailure(Object response) {
                if (listener != null) {
                    listener.onLoadFailed();
                }
            }

            private void handleRegions(Map<String, List<Region>> regions) {
                // A null map from the parser is treated like a transport failure, so the listener
                // sees onLoadFailed in both cases.
                if (regions != null) {
                    if (listener != null) {
                        listener.onRegionsLoaded(regions);
                    }
                } else {
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                }
            }

        });
        PassportClient.getCoreStorage().enqueue(apiCall);
    }
}

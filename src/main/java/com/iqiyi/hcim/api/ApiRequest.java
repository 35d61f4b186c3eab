/*
 * Sends authenticated POST requests to one templated base URL and turns response text into JSON.
 * The constructor fills the @path(domain) placeholder once, using an empty string for a null
 * domain. Each request fills @host() at call time, appends the action to the URL and posts either
 * form parameters or a JSON body through HttpUtils2. parseJson never throws; malformed text gives
 * an empty JSONObject.
 */
package com.iqiyi.hcim.api;

import android.os.Bundle;

import com.iqiyi.hcim.f.http.HttpUtils2;

import org.json.JSONException;
import org.json.JSONObject;

class ApiRequest {
    private final String version;
    private final String host;
    private final String baseUrl;
    private final String domain;

    ApiRequest(String baseUrl, String host, String version, String domain) {
        this.host = host;
        this.version = version;
        this.domain = domain == null ? "" : domain;
        this.baseUrl = baseUrl.replace("@path(domain)", this.domain);
    }

    JSONObject request(String action, Bundle param) {
        // Writes into the caller's Bundle, so the caller's params also carry "version" after the
        // call.
        param.putString("version", version);
        return HttpUtils2.post(buildBaseUrl() + action, param);
    }

    JSONObject requestWithBody(String action, Bundle param, String body) {
        param.putString("version", version);
        return HttpUtils2.postJson(buildBaseUrl() + action, param, body);
    }

    private String buildBaseUrl() {
        return baseUrl.replace("@host()", host);
    }

    static JSONObject parseJson(String responseForm) {
        JSONObject result;
        try {
            result = new JSONObject(responseForm);
        } catch (JSONException e) {
            result = new JSONObject();
        }

        return result;
    }
}

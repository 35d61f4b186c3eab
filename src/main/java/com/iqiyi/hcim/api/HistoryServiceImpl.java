/*
 * Singleton that fetches revoke messages from the history server. getRevokeMessage checks the
 * token and builds form params, using a token key that depends on the configured auth type. It
 * then posts through executeRequest, which adds the client version and sends to a URL rebuilt on
 * each call from DomainManager's history host and the lower-cased business. The response is parsed
 * into a SyncPayload; a parse failure is logged and gives a null result.
 */
package com.iqiyi.hcim.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.hcim.connection.DomainManager;
import com.iqiyi.hcim.connector.ImConnector;
import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.SyncPayload;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.f.http.HttpUtils2;

import org.json.JSONObject;

public class HistoryServiceImpl implements HistoryService {
    public static HistoryService getInstance() {
        return HistoryInstanceHolder.instance;
    }

    @Override
    public ApiResponse<SyncPayload> getRevokeMessage(String authToken, String dateTag) {
        // A null or empty token returns an ApiResponse with only a message set, and no request is
        // made.
        if (TextUtils.isEmpty(authToken)) {
            return new ApiResponse<SyncPayload>().setMsg("authToken为空！");
        }

        Bundle params = new Bundle();
        // Token
        String tokenKey = getTokenKey();
        params.putString(tokenKey, authToken);
        // 时间戳
        if (!TextUtils.isEmpty(dateTag)) {
            params.putString("timestamp", String.valueOf(dateTag));
        }
        params.putString("protocol", "qim");

        JSONObject response = executeRequest("getRevokeMessage", params);

        return ApiResponse.parse(response, new ResponseParser<SyncPayload>() {
            @Override
            public SyncPayload parse(String json) {
                return parseSyncPayload(json);
            }

            public SyncPayload parseSyncPayload(String response) {
                try {
                    // Malformed JSON or any exception from SyncPayload.parse is logged here, and
                    // the result is null.
                    JSONObject jsonObject = new JSONObject(response);
                    return SyncPayload.parse(jsonObject);
                } catch (Exception e) {
                    Logger.warn("HistoryServiceImple getOfflineMessage, parse error: " + e.getMessage());
                }
                return null;
            }
        });
    }

    /**
     * Mapping: no auth type or ATOKEN gives "atoken"; DEMO and PASSPORT give "authcookie";
     * OPEN_APP gives "token". Any other type leaves the key as the empty string.
     */
    private String getTokenKey() {
        ImConnector.AuthType authType = ImSdk.INSTANCE.getConfig().getAuthType();
        String key = "";
        if (authType == null) {
            key = "atoken";
        } else {
            switch (authType) {
                case ATOKEN:
                    key = "atoken";
                    break;
                case DEMO:
                case PASSPORT:
                    key = "authcookie";
                    break;
                case OPEN_APP:
                    key = "token";
                    break;
                default:
                    break;
            }
        }

        return key;
    }

    // 执行具体的请求
    protected JSONObject executeRequest(String action, Bundle param) {
        String version = ImSdk.getInstance().getConfig().getClientVersion();
        param.putString("version", version);
        return HttpUtils2.post(getHistoryUrl() + action, param);
    }

    private String getHistoryUrl() {
        String business = ImSdk.INSTANCE.getConfig().getBusiness().toLowerCase();
        String result = "";
        try {
            String historyHost = DomainManager.getInstance().getHistoryHost();
            String scheme = NetworkUtils.isHttpHost(historyHost) ? "http" : "https";
            String urlPattern = scheme + "://@path(host)/apis/@path(domain)/";
            urlPattern = urlPattern.replace("@path(domain)", business);
            urlPattern = urlPattern.replace("@path(host)", historyHost);
            result = urlPattern;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("HistoryServiceImpl getHistoryUrl, business:" + business + ", history:" + DomainManager.getInstance().getHistoryHost());
        }
        return result;
    }

    private static class HistoryInstanceHolder {
        private static final HistoryService instance = new HistoryServiceImpl();
    }
}

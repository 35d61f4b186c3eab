/*
 * Lazily created singleton that posts a user's mute settings as JSON to the usermeta endpoint. On
 * first getInstance it reads the config once: the host is chosen from the business type, and the
 * service name is used both as the URL's path domain and as the appId passed to settings.toJson.
 * The response is turned into an ApiResponse by MuteSettings.parse.
 */
package com.iqiyi.hcim.api;

import android.os.Bundle;

import com.iqiyi.hcim.app.AppType;
import com.iqiyi.hcim.client.ConnectConfig;
import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.MuteSettings;

public class UserMetaServiceImpl implements UserMetaService {
    private final ApiRequest apiRequest;
    private final String appId;

    private UserMetaServiceImpl() {
        ConnectConfig config = ImSdk.getInstance().getConfig();
        String version = config.getClientVersion();
        appId = config.getServiceName();
        apiRequest = new ApiRequest("https://@host()/api/public/usermeta/@path(domain)/",
                getHost(config.getBusiness()), version, appId);
    }

    /**
     * Resolved only once, at construction. For PAOPAO, CMC and TOUTIAO the open-ext host depends
     * on EnvironmentHelper.init having run first. Other business types give a null host.
     */
    private String getHost(String business) {
        AppType appType = AppType.fromName(business);
        switch (appType) {
            case ITALK:
                return "extend.example";
            case PAOPAO:
            case CMC:
            case TOUTIAO:
                return EnvironmentHelper.getOpenExtHost();
            default:
                return null;
        }
    }

    public static UserMetaService getInstance() {
        return UserMetaInstanceHolder.instance;
    }

    @Override
    public ApiResponse<MuteSettings> updateUserMeta(String authToken, String user, MuteSettings settings) {
        Bundle params = new Bundle();
        // 身份准入
        params.putString("token", authToken);

        // The user id is the action, so the body is posted to the base URL followed by the user
        // id.
        return ApiResponse.parse(apiRequest.requestWithBody(user, params, settings.toJson(appId)), new ResponseParser<MuteSettings>() {
            @Override
            public MuteSettings parse(String json) {
                return parseMuteSettings(json);
            }

            public MuteSettings parseMuteSettings(String response) {
                return MuteSettings.parse(ApiRequest.parseJson(response));
            }
        });
    }

    private static class UserMetaInstanceHolder {
        private static final UserMetaService instance = new UserMetaServiceImpl();
    }
}

/*
 * Lazily created singleton for the userdevice endpoint. On first getInstance it reads the SDK
 * config once and builds an ApiRequest whose path domain is the service name and whose host is
 * picked from the business type. updateDevice posts the PushInfo JSON to the user's path.
 * deleteDevice posts a form to user/domain/delete. Both send the token and turn the response into
 * an ApiResponse, using PushInfo.parse on the JSON.
 */
package com.iqiyi.hcim.api;

import android.os.Bundle;

import com.iqiyi.hcim.app.AppType;
import com.iqiyi.hcim.client.ConnectConfig;
import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.PushInfo;

public class DeviceServiceImpl implements DeviceService {
    private final ApiRequest apiRequest;

    private DeviceServiceImpl() {
        ConnectConfig config = ImSdk.getInstance().getConfig();
        String version = config.getClientVersion();
        apiRequest = new ApiRequest("https://@host()/api/public/userdevice/@path(domain)/",
                getHost(config.getBusiness()), version, config.getServiceName());
    }

    /**
     * Resolved only once, at construction. For PAOPAO, CMC and TOUTIAO this means
     * EnvironmentHelper.init must run before the first getInstance; otherwise packageAllowed is
     * still false and the production open-ext host is used for the life of the process.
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

    public static DeviceService getInstance() {
        return DeviceServiceImpl.DeviceInstanceHolder.instance;
    }

    @Override
    public ApiResponse updateDevice(String authToken, String user, PushInfo pushInfo) {
        Bundle params = new Bundle();
        // 身份准入
        params.putString("token", authToken);

        return ApiResponse.parse(apiRequest.requestWithBody(user, params, pushInfo.toJson()), new ResponseParser<PushInfo>() {
            @Override
            public PushInfo parse(String json) {
                return parsePushInfo(json);
            }

            public PushInfo parsePushInfo(String response) {
                return PushInfo.parse(ApiRequest.parseJson(response));
            }
        });
    }

    @Override
    public ApiResponse deleteDevice(String authToken, String user, String domain) {
        Bundle params = new Bundle();
        // 身份准入
        params.putString("token", authToken);
        // Example: user "u1" and domain "d" give "u1/d/delete", which is appended to the base URL
        // after its domain and host are filled in.
        String action = String.format("%s/%s/delete", user, domain);
        return ApiResponse.parse(apiRequest.request(action, params), new ResponseParser<PushInfo>() {
            @Override
            public PushInfo parse(String json) {
                return parsePushInfo(json);
            }

            public PushInfo parsePushInfo(String response) {
                return PushInfo.parse(ApiRequest.parseJson(response));
            }
        });
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, so ImSdk's config must be
     * set by then.
     */
    private static class DeviceInstanceHolder {
        private static final DeviceService instance = new DeviceServiceImpl();
    }
}

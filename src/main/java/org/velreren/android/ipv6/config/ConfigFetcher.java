/*
 * Implements Requester. It adds app and device parameters to the given URL as a query string and
 * sends the request through the Request builder with a String parser. The response or the failure
 * is passed to the Callback2 when one was given.
 */
package org.velreren.android.ipv6.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velreren.net.http.Request;
import com.velreren.net.http.ResponseCallback;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.velreren.android.network.util.AppUtils;

public class ConfigFetcher implements Requester {
    Context context;

    public ConfigFetcher(Context context) {
        this.context = context;
    }

    @Override
    public void request(String url, final Callback2 callback) {
        Map<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        Request.Builder<String> builder = new Request.Builder<>();
        builder.url(appendParams(url, params))
            .parser(String.class)
            .build().sendRequest(new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * 添加一些公有参数，例如操作系统、app包名、app版本等
     */
    public void addCommonParams(Map<String, String> params) {
        if (params == null) return;
        // 包名
        params.put("pkg", context.getPackageName());
        params.put("app_v", AppUtils.getAppVersion(context));
        // Only the OS release and the device model pass through URLEncoder, which turns a space
        // into '+'. The package name and app version go in as given.
        params.put("dev_os", URLEncoder.encode(Build.VERSION.RELEASE));
        params.put("dev_ua", URLEncoder.encode(Build.MODEL));
    }

    public String appendParams(String inputUrl, Map<String, String> params) {
        String param = "";
        if (params != null) {
            // HashMap order decides the order of the parameters in the URL, so that order is not
            // fixed.
            for (String key : params.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    // A null value comes out as the text "null".
                    param += (key + "=" + params.get(key) + "&");
                }
            }
        }
        // This drops the trailing '&' left by the loop, so {pkg=a, app_v=2} gives pkg=a&app_v=2 or
        // the reverse.
        int lastIndex = param.lastIndexOf("&");
        if (lastIndex >= 0 && lastIndex + 1 == param.length()) {
            param = param.substring(0 , lastIndex);
        }
        // With no parameters or an empty URL, the input is returned unchanged. Otherwise cfg?x=1
        // becomes cfg?x=1&pkg=a, cfg? becomes cfg?pkg=a, and cfg becomes cfg?pkg=a.
        if (!TextUtils.isEmpty(param) && !TextUtils.isEmpty(inputUrl)) {
            if (inputUrl.contains("?")) {
                if (inputUrl.endsWith("?") || inputUrl.endsWith("&")) {
                    inputUrl += param;
                } else {
                    inputUrl += "&" + param;
                }
            } else {
                inputUrl += "?" + param;
            }
        }

        return inputUrl;
    }
}

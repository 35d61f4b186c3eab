/*
 * Fetches patch information from a server with a blocking HTTP GET and picks the patch with the
 * highest numeric version in the reply. doRequest builds the url from the base class's parameters,
 * turns any non-200 status or IO error into a RequestException, and passes a 200 body to
 * parseBody. parseBody reads that body as JSON and hands it to parsePatchInfo. A null result
 * covers an absent body, invalid JSON and a reply with no usable patch entry.
 */
package com.iqiyi.cola.tinker.patch;

import com.iqiyi.cola.tinker.util.UrlBuilder;
import com.iqiyi.hotfix.patchrequester.BasePatchRequester;
import com.iqiyi.hotfix.patchrequester.PatchParams;
import com.iqiyi.hotfix.patchrequester.PatchRequestResult;
import com.tencent.tinker.lib.util.TinkerLog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchRequester extends BasePatchRequester {

    private PatchParams patchParams;

    public PatchRequester(String requestUrl, PatchParams params) {
        // Null goes to the base class; the PatchParams are kept here and handed back through
        // getParams.
        super(requestUrl, null);
        patchParams = params;
    }

    @Override
    protected PatchParams getParams() {
        return patchParams;
    }

    @Override
    protected PatchRequestResult doRequest(String url, Map<String, String> headers, Map<String, String> paramsMap) throws RequestException {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        // 全局扩展请求头
        Headers.Builder headerBuilder = null;
        if (null != headers) {
            headerBuilder = new Headers.Builder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(UrlBuilder.build(url, paramsMap));
        if (null != headerBuilder) {
            requestBuilder.headers(headerBuilder.build());
        }
        requestBuilder.get();

        // init patch info request
        Call call = client.newCall(requestBuilder.build());
        try {
            // execute blocks the calling thread until the response arrives, or until a timeout
            // fails it with an IOException.
            Response response = call.execute();
            int responseCode = response.code();
            if (responseCode == 200) {
                // 200 通信正常
                return parseBody(response.body());
            } else {
                // 非 200 通信失败，一般是返回了服务端的错误页面
                response.close();
                // A non-200 status, such as a server error page, becomes a RequestException with a
                // generic message that does not include the status code.
                Exception e = new Exception("Failed to fetch patch info!");
                throw new RequestException(e);
            }
        } catch (IOException e) {
            // 通信 error
            throw new RequestException(e);
        }
    }

    private PatchRequestResult parseBody(ResponseBody body) {
        if (null != body) {
            String jsonStr = "";
            try {
                // If reading fails, the text is left unusable as JSON, so the parse below fails
                // and null is returned.
                jsonStr = body.string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            TinkerLog.i("HotFix:Requester", "Patch info result: " + jsonStr);
            try {
                JSONObject json = new JSONObject(jsonStr);
                return parsePatchInfo(json);
            } catch (JSONException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * 解析补丁信息
     *
     * @param rspJson response JSON
     */
    public static PatchRequestResult parsePatchInfo(JSONObject rspJson) {
        if (null != rspJson) {
            try {
                // getJSONArray throws when patches is missing or is not an array; the catch below
                // turns that into a null result.
                JSONArray patches = rspJson.getJSONArray("patches");
                if (null != patches) {
                    TinkerLog.d("HotFix:Requester", "patches:" + patches.toString());
                    // latest holds the highest version accepted so far and starts at -1, so any
                    // non-negative version wins. For example, versions "3", "7", "5" keep the
                    // entry for 7.
                    int latest = -1;
                    PatchRequestResult bestPatch = null;
                    for (int i = 0; i < patches.length(); i++) {
                        JSONObject item = patches.getJSONObject(i);
                        int currentId = latest;
                        // A missing version or a non-object item throws outside the inner try, and
                        // the whole method then returns null.
                        String version = item.getString("version");
                        try {
                            currentId = Integer.parseInt(version);
                            // Only a strictly greater number replaces the current pick, so among
                            // equal versions the first entry in the array is kept.
                            if (currentId > latest) {
                                // 获取最新版本
                                String sign = item.getString("sig");
                                String url = item.getString("download");
                                String id = item.getString("id");
                                bestPatch = new PatchRequestResult(id, version, sign, url);
                                latest = currentId;
                            }
                        } catch (Exception e) {
                            // When parseInt fails, currentId still equals latest, so latest is
                            // unchanged. When parsing succeeds but sig, download or id is missing,
                            // latest moves to the parsed number while bestPatch keeps the earlier
                            // entry.
                            TinkerLog.e("HotFix:Requester", "patch version invalid");
                            // a parsable version is still taken as the latest one
                            latest = currentId;
                        }
                    }
                    TinkerLog.d("HotFix:Requester", "Valid patch version: " + latest);
                    return bestPatch;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}

/*
 * Reports the result of a patch operation to a server with an asynchronous OkHttp POST. The base
 * reporter supplies the url, headers and query parameters, and getParams fills those parameters
 * with the network type read at call time. The body is a single form field, msg, holding a
 * URL-encoded JSON array with one object built from the PatchResult2. The outcome is only logged
 * and never returned to the caller.
 */
package com.iqiyi.cola.tinker.patch;

import android.text.TextUtils;

import com.iqiyi.cola.tinker.util.AppHolder;
import com.iqiyi.cola.tinker.util.UrlBuilder;
import com.iqiyi.hotfix.patchreporter.BaseReporter;
import com.iqiyi.hotfix.patchreporter.DefaultReportParams;
import com.iqiyi.hotfix.patchreporter.PatchResult2;
import com.iqiyi.hotfix.patchreporter.ReportParams;
import com.tencent.tinker.lib.util.TinkerLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchReporter2 extends BaseReporter {
    private ReportParams reportParams;

    public PatchReporter2(String reportUrl, ReportParams reportParams) {
        // The base class gets null as its second argument; parameters come from the reportParams
        // field through getParams instead.
        super(reportUrl, null);
        this.reportParams = reportParams;
    }

    @Override
    protected void send(String url, Map<String, String> headers, Map<String, String> paramsMap, PatchResult2 result) {
        // A new client is built for each report, with 30 second read and connect timeouts and
        // OkHttp's retry on connection failure.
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

        // If any put throws, the exception is only printed, and the fields added so far are still
        // sent.
        JSONObject info = new JSONObject();
        try {
            info.put("processre", result.getProcessRe());
            info.put("processtm", result.getProcessTime());
            info.put("patchid", result.getPatchInfo().getPatchId());
            info.put("patchver", result.getPatchInfo().getVersion());
            // errmsg is left out entirely when the result's message is null or empty.
            if (!TextUtils.isEmpty(result.getErrMsg())) {
                info.put("errmsg", result.getErrMsg());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray infoList = new JSONArray();
        infoList.put(info);

        // For example, one result becomes msg=%5B%7B...%7D%5D, the encoded form of
        // [{"processre":...}], sent as form data.
        requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "msg=" + URLEncoder.encode(infoList.toString())));
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TinkerLog.printErrStackTrace("HotFix:Reporter", e, "report failed!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    TinkerLog.i("HotFix:Reporter", "report successfully!");
                } else {
                    TinkerLog.w("HotFix:Reporter", "report failed with response code %d!", response.code());
                }
                // The response is closed whatever its status, so its connection is released; its
                // body is never read.
                response.close();
            }
        });
    }

    @Override
    protected ReportParams getParams() {
        // Only a DefaultReportParams gets its network type refreshed on each call; other
        // ReportParams are returned as they are.
        if (reportParams instanceof DefaultReportParams) {
            ((DefaultReportParams) reportParams).net_work(UrlBuilder.getNetworkType(AppHolder.context));
        }
        return reportParams;
    }
}

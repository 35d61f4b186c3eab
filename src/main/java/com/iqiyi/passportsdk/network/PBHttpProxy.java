/*
 * Executes ApiCall objects through the networking library: it builds an HttpRequest from the
 * call's method, URL, timeouts, headers, params and optional file body, then enqueues it. The
 * response text is parsed as JSON, logged and reported when its code is not the success code, and
 * then either returned raw or handed to the call's parser. On failure the same call can be
 * reissued once against a retry IP from preferences before the callback sees the error. Logs and
 * error reports go to the passport module as PassportExBean messages.
 */
package com.iqiyi.passportsdk.network;

import android.os.Bundle;

import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.iface.account.PassportAccountHandler;
import com.iqiyi.passportsdk.http.callback.SendCallback;
import com.velreren.net.core.DefaultEnvironment;
import com.velreren.net.core.FileRequestBody;
import com.velreren.net.core.HostInterceptor;
import com.velreren.net.core.HttpRequest;
import com.velreren.b.a.parser.ResultLoader;
import com.velreren.b.a.resource.FileManifest;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.ModuleManager;

public class PBHttpProxy implements PassportAccountHandler {

    @Override
    public <T> void execute(ApiCall apiCall) {
        // A null ip means the URL's own host is used and an IP retry is still possible.
        executeRequest(apiCall, null);
    }

    /**
     * A non-empty ip forces every request host to that value and also blocks further IP retries in
     * onError, so one call causes at most one retry.
     */
    private <T> void executeRequest(final ApiCall apiCall, final String ip) {
        ResultLoader<T> resultLoader = new ResultLoader<T>() {
            @Override
            public T load(String responseText, String response) throws Exception
            {
                // 响应不是JSON时按空JSON处理
                JSONObject jsonObject;
                try
                {
                    jsonObject = new JSONObject(responseText);
                }
                catch (Exception e)
                {
                    // Unparseable text becomes an empty object, which has no "code" and so is
                    // reported as abnormal and reaches the parser as {}.
                    jsonObject = new JSONObject();
                }
                return handleResponse(jsonObject);
            }

            private T handleResponse(JSONObject jsonObject)
            {
                // Logging and reporting run before the A00101 check, so that response is still
                // reported, since it is not "A00000".
                logResponse(apiCall.toString(), jsonObject);
                reportAbnormalResponse(jsonObject, apiCall.getUrl());

                // A00101错误码直接返回null
                if (jsonObject != null && "A00101".equals(jsonObject.optString("code")))
                {
                    Logger.log("PBHttpProxy", "code:A00101");
                    // A null result makes onSuccess call onError(null), so the callback receives
                    // onError with a null exception unless an IP retry happens.
                    return null;
                }

                // A call without a parser (ApiCall<JSONObject>) gets the JSON itself. Unchecked
                // cast: the parser's result type must match T.
                if (apiCall.getParser() == null)
                {
                    return (T) jsonObject;
                }
                return (T) apiCall.getParser().parse(jsonObject);
            }
        };


        HttpRequest.HttpRequestBuilder<T> builder = new HttpRequest.HttpRequestBuilder<T>(){};
        // Only method 1 sends POST; any other value, including 0, sends GET.
        builder.setMethod((apiCall.getMethod() == 1) ? HttpRequest.Method.POST : HttpRequest.Method.GET)
                .setUrl(apiCall.getUrl())
                .setCacheEnabled(true)
                .setLoader(resultLoader);

        if (apiCall.shouldRetry())
        {
            builder.setRetryOnFailure();
        }

        builder.setAuthRequired(!apiCall.isNoAuth());

        // Zero or negative values leave the library's default connect timeout.
        if (apiCall.getConnectTimeout() > 0)
        {
            builder.setConnectTimeout(apiCall.getConnectTimeout());
        }

        // One value is applied as the read, write and whole-call timeout.
        int timeout = apiCall.getTimeout();
        if (apiCall.getTimeout() > 0)
        {
            builder.setReadTimeout(timeout);
            builder.setWriteTimeout(timeout);
            builder.setCallTimeout(timeout);
        }

        // Null entries are skipped, File values become file parts named after the file, and any
        // other value is sent as text through toString.
        if (apiCall.getFileParams() != null)
        {
            Map<String, Object> params = apiCall.getFileParams();
            FileManifest manifest = new FileManifest();
            for (Map.Entry<String, Object> entry : params.entrySet())
            {
                if (entry.getValue() == null)
                {
                    continue;
                }
                if (entry.getValue() instanceof File)
                {
                    File file = (File)entry.getValue();
                    manifest.addFile(entry.getKey(), file.getName(), file);
                }
                else
                {
                    manifest.addProperty(entry.getKey(), entry.getValue().toString());
                }
            }
            FileRequestBody body = new FileRequestBody(manifest, "application/x-www-form-urlencoded", FileRequestBody.BodyType.POST_FILE_BODY);
            builder.setBody(body);
        }

        if (apiCall.getHeaders() != null)
        {
            Map<String, String> headers = apiCall.getHeaders();
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        if (apiCall.getParams() != null)
        {
            Map<String, String> params = apiCall.getParams();
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                builder.addParam(entry.getKey(), entry.getValue());
            }
        }

        if (!PBUtils.isNullOrEmpty(ip))
        {
            // The interceptor ignores the URL and always returns the retry IP.
            builder.setHostInterceptor(new HostInterceptor()
            {
                @Override
                public String getHostFromUrl(String url)
                {
                    return ip;
                }
            });
        }

        Logger.log("PBHttpProxy", "url is : " + apiCall.getUrl());
        HttpRequest<T> request = builder.build();

        // enqueue runs the request asynchronously; the outcome arrives in onSuccess or onError.
        request.enqueue(new DefaultEnvironment<T>() {
            @Override
            public void onSuccess(T result, Map<String, List<String>> response)
            {
                // A null result, from A00101 or a parser returning null, is treated as an error.
                if (result != null)
                {
                    if (apiCall.getCallback() != null)
                    {
                        // A SendCallback also receives the response headers; other callbacks get
                        // only the result.
                        if (apiCall.getCallback() instanceof SendCallback)
                        {
                            ((SendCallback<T>)apiCall.getCallback()).onSuccess(result, response);
                        }
                        else
                        {
                            apiCall.getCallback().onSuccess(result);
                        }
                    }
                }
                else
                {
                    onError(null);
                }
            }

            @Override
            public void onError(Exception e) {
                logResponseError(apiCall.getUrl(), e);

                // 未指定IP的请求失败后，可换用备用IP重试
                if (PBUtils.isNullOrEmpty(ip) && LoginPrefs.isIpRetryEnabled())
                {
                    String retryIp = LoginPrefs.getRetryIp();
                    if (!PBUtils.isNullOrEmpty(retryIp))
                    {
                        Logger.log("PBHttpProxy", String.format("retry ip is %1$s and url is %2$s", retryIp, apiCall.getUrl()));
                        // The retry count is reset before the call is reissued with the retry IP;
                        // that second run has a non-empty ip, so its own failure skips this branch
                        // and reaches the callback.
                        apiCall.setRetryCount(0);
                        executeRequest(apiCall, retryIp);
                        return;
                    }
                }
                if (apiCall.getCallback() != null)
                {
                    // e can be null here when the error came from a null result.
                    apiCall.getCallback().onError(e);
                }
                logError(apiCall.toString(), e);
            }
        });
    }

    /**
     * %n inserts the platform line separator, giving "<call text>" then a new line and "r_ok=
     * {json}".
     */
    private void logResponse(String toStringResult, JSONObject response)
    {
        StringBuilder sb = new StringBuilder(toStringResult);
        sb.append(String.format("%nr_ok= %s", response != null ? response.toString() : "err"));
        sendLog(sb.toString());
    }

    private void logError(String toStringResult, Exception error)
    {
        // SSL-related failures only add a local log line; the module log is sent in either case.
        if (error != null && (error.toString().contains("SSL") || error.toString().contains("ssl")))
        {
            Logger.log("PBHttpProxy", "网络异常");
        }

        StringBuilder sb = new StringBuilder(toStringResult);
        sb.append(String.format("%nr_err= %s", error != null ? error.toString() : "onErrorResponse"));
        sendLog(sb.toString());
    }

    private void sendLog(String packageLog)
    {
        // Log text travels to the passport module in a bean obtained with code 315, under the
        // "log" key.
        PassportExBean bean = PassportExBean.obtain(315);
        bean.extras = new Bundle();
        bean.extras.putString("log", packageLog);
        ModuleManager.getInstance().getPassportModule().sendDataToModule(bean);
    }

    private void reportAbnormalResponse(JSONObject response, String passport_url)
    {
        if (PBUtils.isNullOrEmpty(passport_url))
        {
            Logger.log("PBHttpProxy", "request error, passport request url is null");
        }
        else
        {
            // Requests to either of the two message hosts are never reported.
            if (passport_url.contains("msg.qy.net") || passport_url.contains("msg.71.com"))
            {
                return;
            }
        }
        // Any code other than "A00000" counts as abnormal, including a missing code, which
        // optString returns as "". sc is fixed at "200" because the HTTP exchange itself
        // succeeded.
        if (response != null && (!"A00000".equals(response.optString("code"))))
        {
            Logger.log("abnormalPingback", "code is not A00000");
            String ec = response.optString("code");
            String emsg = response.optString("msg");
            String fc = "";
            String sc = "200";
            if (PBUtils.isNullOrEmpty(passport_url))
            {
                emsg = "passport request url is null, request error msg is : " + emsg;
            }
            reportPingback(passport_url, fc, sc, ec, emsg);
        }
    }

    /**
     * On transport failure, sc carries the exception message (possibly null), emsg its toString,
     * and ec stays empty; the same two message hosts are skipped.
     */
    private void logResponseError(String passport_url, Exception e_msg)
    {
        if (PBUtils.isNullOrEmpty(passport_url))
        {
            Logger.log("PBHttpProxy", "response error, passport response url is null");
        }
        else
        {
            if (passport_url.contains("msg.qy.net") || passport_url.contains("msg.71.com"))
            {
                return;
            }
        }
        Logger.log("abnormalPingback", "onErrorResponse");
        String fc = "";
        String sc = "";
        String ec = "";
        String emsg = "";
        if (e_msg != null)
        {
            sc = e_msg.getMessage();
            emsg = e_msg.toString();
        }
        if (PBUtils.isNullOrEmpty(passport_url))
        {
            emsg = "passport response url is null, response erros msg is : " + emsg;
        }
        reportPingback(passport_url, fc, sc, ec, emsg);
    }

    private void reportPingback(String passport_url, String fc, String sc, String ec, String emsg)
    {
        // Error reports use a bean with code 316; the URL is stored under "uri" even when it is
        // null.
        PassportExBean bean = PassportExBean.obtain(316);
        bean.extras = new Bundle();
        bean.extras.putString("uri", passport_url);
        bean.extras.putString("fc", fc);
        bean.extras.putString("sc", sc);
        bean.extras.putString("ec", ec);
        bean.extras.putString("emsg", emsg);
        ModuleManager.getInstance().getPassportModule().sendDataToModule(bean);
    }
}

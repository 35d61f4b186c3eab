/*
 * Sends POST requests over a shared OkHttpClient whose DNS lookups go through an Ipv6Dns resolver.
 * init builds the resolver with a requester that only logs the URL it is given, refreshes it, and
 * hands it to configure, which rebuilds the client around it. postForString returns an empty
 * string until init or configure has built a client. The resolver and the client are public static
 * fields shared by every caller, and each configure call replaces the client.
 */
package com.iqiyi.push.http;

import android.content.Context;
import android.net.TrafficStats;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.velreren.android.ipv6.config.PreferenceStorage;
import org.velreren.android.ipv6.config.Requester;
import org.velreren.android.ipv6.config.Callback2;
import org.velreren.android.net.ipv6.Ipv6Dns;

import com.iqiyi.push.log.PushLog;

public class HttpIpv6Utils {

    public static Ipv6Dns dnsResolver;
    public static OkHttpClient client;

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    public static void init(Context app) {
        dnsResolver = new Ipv6Dns(app
                , new PreferenceStorage(app)
                , new Requester() {
            @Override
            public void request(String urlString, Callback2 callback) {
                // abandon network request
                PushLog.debugTagged("KPushHttpIpv6", urlString);
            }
        }
                , null);
        dnsResolver.refresh();
        HttpIpv6Utils.configure(dnsResolver);
    }

    public static void configure(Ipv6Dns dnsResolver) {
        // A null resolver leaves the current resolver and client unchanged.
        if (dnsResolver == null) {
            return;
        }
        HttpIpv6Utils.dnsResolver = dnsResolver;
        //reinit okhttpclient
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // okhttp 3.12 has no IPv6-only timeout or IPv4 fallback switch: the configured timeout (ms)
        // applies to every connect, and on a failed connect okhttp tries the next resolved address
        // (IPv4 after IPv6 in the sorted list) when retryOnConnectionFailure is on. A timeout of 0
        // (no config yet) keeps okhttp's default instead of meaning "no timeout".
        builder.dns(HttpIpv6Utils.dnsResolver)
                .retryOnConnectionFailure(true)
                .eventListener(HttpIpv6Utils.dnsResolver.getListener());
        if (HttpIpv6Utils.dnsResolver.getDnsMode() > 0) {
            builder.connectTimeout(HttpIpv6Utils.dnsResolver.getDnsMode(), TimeUnit.MILLISECONDS);
        }

        // Later postForString calls use this new client, because they read the static field on
        // each call.
        HttpIpv6Utils.client = builder.build();
    }

    /**
     * Returns the response body only on a successful status. An empty URL, a null body, a client
     * not yet built, a failed status and an IOException all return an empty string, so callers
     * cannot tell these apart from an empty successful body.
     */
    public static String postForString(String urlStr, RequestBody body) {
        if (TextUtils.isEmpty(urlStr) || body == null) {
            return "";
        }

        if (HttpIpv6Utils.client == null) {
            PushLog.debugTagged("KPushHttpIpv6", "okhttpclient not init.");
            return "";
        }

        PushLog.info("ipv6HttpUtils doPostRequestForString, Url: " + urlStr + "\nPARAMS: " + body.toString());
        Request request = new Request.Builder().url(urlStr).post(body).build();

        // Tags this thread's traffic for TrafficStats. A Random seeded with 100 gives the same
        // first nextInt on every call, so the tag is the same for every request.
        TrafficStats.setThreadStatsTag(new Random(100).nextInt() + 999999);
        try {
            Response response = HttpIpv6Utils.client.newCall(request).execute();
            // The body is read before the status check so the failure branch can log it as well.
            String resp = response.body().string();
            if (response.isSuccessful()) {
                PushLog.info("ipv6HttpUtils doPostRequestForString, Res: " + resp);
                return resp;
            } else {
                PushLog.info("ipv6HttpUtils response faiLogUtils.logd, Res: " + resp);
                return "";
            }
        } catch (IOException e) {
            PushLog.debugTagged("KPushHttpIpv6", "okhttp exception: "+e);
            e.printStackTrace();
            return "";
        }
    }

}

/*
 * Records per-phase timings of an OkHttp call into one RequestStats object and logs them when the
 * call ends or fails. Each start callback stores SystemClock.elapsedRealtime() in milliseconds,
 * and the matching end callback stores its own time and subtracts to get the phase duration. The
 * remote address and protocol are captured along the way. Every callback returns at once when
 * ImageLoaderLog.enabled is false, so nothing is measured or logged then. stats is never reset
 * here, so if one instance sees several calls, each call overwrites the fields it touches and
 * keeps the others.
 */
package org.velreren.basecore.image.stats;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Internal;

import org.velreren.basecore.image.ImageLoaderLog;

public class RequestTimingListener extends EventListener {
    private RequestStats stats;

    public RequestTimingListener() {
        this.stats = new RequestStats();
    }

    @Override
    public void callStart(Call call) {
        // The same early return guards every callback, so toggling ImageLoaderLog.enabled mid-call
        // leaves a mix of fresh and stale fields.
        if (!ImageLoaderLog.enabled) return;
        stats.url = describeUrl(call);
        stats.callStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        if (!ImageLoaderLog.enabled) return;
        stats.dnsStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        if (!ImageLoaderLog.enabled) return;
        stats.dnsEndTime = SystemClock.elapsedRealtime();
        // Example: dnsStartTime 5000 and dnsEndTime 5042 give a dnsDuration of 42 ms.
        stats.dnsDuration = stats.dnsEndTime - stats.dnsStartTime;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (!ImageLoaderLog.enabled) return;
        stats.connectStartTime = SystemClock.elapsedRealtime();
        // Skipped when the address is unresolved, which leaves remoteIp for requestHeadersEnd to
        // fill from the connection's route.
        if (inetSocketAddress!=null && inetSocketAddress.getAddress()!=null){
            stats.remoteIp = inetSocketAddress.getAddress().getHostAddress();
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        if (!ImageLoaderLog.enabled) return;
        stats.secureConnectStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        if (!ImageLoaderLog.enabled) return;
        stats.secureConnectEndTime = SystemClock.elapsedRealtime();
        stats.secureConnectDuration = stats.secureConnectEndTime - stats.secureConnectStartTime;
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        if (!ImageLoaderLog.enabled) return;
        stats.protocol = describeProtocol(protocol);
        stats.connectEndTime = SystemClock.elapsedRealtime();
        stats.connectDuration = stats.connectEndTime - stats.connectStartTime;
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        if (!ImageLoaderLog.enabled) return;
        // Same arithmetic as connectEnd, so connectDuration measures the failed attempt. A retry's
        // connectStart then overwrites connectStartTime, and the next connectEnd overwrites the
        // duration.
        stats.protocol = describeProtocol(protocol);
        stats.connectEndTime = SystemClock.elapsedRealtime();
        stats.connectDuration = stats.connectEndTime - stats.connectStartTime;
        ImageLoaderLog.debug("connectFailed: " + ioe);
    }

    @Override
    public void requestHeadersStart(Call call) {
        if (!ImageLoaderLog.enabled) return;
        stats.requestHeadersStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        if (!ImageLoaderLog.enabled) return;
        stats.requestHeadersEndTime = SystemClock.elapsedRealtime();
        stats.requestHeadersDuration = stats.requestHeadersEndTime - stats.requestHeadersStartTime;
        // Falls back to the live connection through OkHttp's internal stream allocation when no
        // connect event set the address, as when the call reuses a pooled connection and
        // connectStart is not called.
        if (stats.remoteIp==null) {
            InetSocketAddress inetSocketAddress = Internal.instance.streamAllocation(call).connection().route().socketAddress();
            if (inetSocketAddress != null && inetSocketAddress.getAddress()!=null) {
                stats.remoteIp = inetSocketAddress.getAddress().getHostAddress();
            }
        }
        // Likewise reads the protocol from the connection when no connect callback supplied it.
        if (stats.protocol==null) {
            Protocol protocol = Internal.instance.streamAllocation(call).connection().protocol();
            stats.protocol = describeProtocol(protocol);
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        if (!ImageLoaderLog.enabled) return;
        stats.requestBodyStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        if (!ImageLoaderLog.enabled) return;
        stats.requestBodyEndTime = SystemClock.elapsedRealtime();
        stats.requestBodyDuration = stats.requestBodyEndTime - stats.requestBodyStartTime;
    }

    @Override
    public void responseHeadersStart(Call call) {
        if (!ImageLoaderLog.enabled) return;
        stats.responseHeadersStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if (!ImageLoaderLog.enabled) return;
        stats.responseHeadersEndTime = SystemClock.elapsedRealtime();
        stats.responseHeadersDuration = stats.responseHeadersEndTime - stats.responseHeadersStartTime;
    }

    @Override
    public void responseBodyStart(Call call) {
        if (!ImageLoaderLog.enabled) return;
        stats.responseBodyStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        if (!ImageLoaderLog.enabled) return;
        stats.responseBodyEndTime = SystemClock.elapsedRealtime();
        stats.responseBodyDuration = stats.responseBodyEndTime - stats.responseBodyStartTime;
    }

    @Override
    public void callEnd(Call call) {
        if (!ImageLoaderLog.enabled) return;
        stats.callEndTime = SystemClock.elapsedRealtime();
        // callDuration spans callStart to callEnd, covering every phase plus any retries between
        // them.
        stats.callDuration = stats.callEndTime - stats.callStartTime;
        ImageLoaderLog.debug("callEnd statistics: " + stats.toString());
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        if (!ImageLoaderLog.enabled) return;
        stats.callEndTime = SystemClock.elapsedRealtime();
        // A failure still closes the timing, so the partial statistics are logged, followed by the
        // exception itself.
        stats.callDuration = stats.callEndTime - stats.callStartTime;
        ImageLoaderLog.debug("callFailed statistics: " + stats.toString());
        ImageLoaderLog.debug("callfailed: " + ioe);
    }

    private String describeProtocol(Protocol protocol) {
        // Protocol.toString gives the protocol identifier, such as http/1.1 or h2; a null protocol
        // stays null.
        return protocol != null ? protocol.toString() : null;
    }

    private String describeUrl(Call call) {
        // Each link of the chain is checked so that a missing request or URL yields null instead
        // of an exception, leaving stats.url null.
        if(call != null && call.request() != null && call.request().url() != null) {
            return call.request().url().toString();
        }
        return null;
    }
}

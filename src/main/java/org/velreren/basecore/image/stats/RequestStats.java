/*
 * Plain data holder for one image request: the peer address and protocol, then for each phase from
 * the whole call down to the response body a start time, an end time and a duration kept side by
 * side as public fields. Nothing here computes or checks a value; the class only stores them and
 * formats them in toString.
 */
package org.velreren.basecore.image.stats;

/**
 * Timings of one image request, filled in by RequestTimingListener. Times are
 * SystemClock.elapsedRealtime() values and durations are milliseconds; unset values stay 0/null.
 */
public class RequestStats {
    /**
     * These strings stay null until set, and toString then prints them as the text null.
     */
    public String url;
    public String remoteIp;
    public String protocol;

    /**
     * Each phase has three fields; the duration is stored on its own and is not worked out from
     * end minus start in this class.
     */
    public long callStartTime;
    public long callEndTime;
    public long callDuration;

    public long dnsStartTime;
    public long dnsEndTime;
    public long dnsDuration;

    public long connectStartTime;
    public long connectEndTime;
    public long connectDuration;

    public long secureConnectStartTime;
    public long secureConnectEndTime;
    public long secureConnectDuration;

    public long requestHeadersStartTime;
    public long requestHeadersEndTime;
    public long requestHeadersDuration;

    public long requestBodyStartTime;
    public long requestBodyEndTime;
    public long requestBodyDuration;

    public long responseHeadersStartTime;
    public long responseHeadersEndTime;
    public long responseHeadersDuration;

    public long responseBodyStartTime;
    public long responseBodyEndTime;
    public long responseBodyDuration;

    @Override
    public String toString() {
        // Prints only the three identity fields and the nine durations, leaving out every start
        // and end time, so a phase that was never filled in shows as 0.
        return "RequestStats{url=" + url
                + ", remoteIp=" + remoteIp
                + ", protocol=" + protocol
                + ", call=" + callDuration
                + ", dns=" + dnsDuration
                + ", connect=" + connectDuration
                + ", secureConnect=" + secureConnectDuration
                + ", requestHeaders=" + requestHeadersDuration
                + ", requestBody=" + requestBodyDuration
                + ", responseHeaders=" + responseHeadersDuration
                + ", responseBody=" + responseBodyDuration
                + "}";
    }
}

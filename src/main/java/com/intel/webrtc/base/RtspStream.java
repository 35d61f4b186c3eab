/*
 * Publishable stream holding only an RTSP url, transport and buffer size; no local tracks are made
 * here.
 */
package com.intel.webrtc.base;

/** An RTSP source the server pulls itself: published by url. */
public class RtspStream extends ResolutionParser {
    private final String url;
    private final String transport;
    private final int bufferSize;

    public RtspStream(String url, String transport, int bufferSize) {
        // A null url or transport becomes "", so the getters never return null.
        this.url = url == null ? "" : url;
        this.transport = transport == null ? "" : transport;
        this.bufferSize = bufferSize;
    }

    public String getUrl() { return url; }
    public String getTransport() { return transport; }
    public int getBufferSize() { return bufferSize; }
}

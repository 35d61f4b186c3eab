package com.intel.webrtc.conference;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * SSL options of client.
 */
public class SslOptions {

    /**
     * Both default to null; callers must handle a missing context or verifier.
     */
    private SSLContext sslContext;
    private HostnameVerifier hostnameVerifier;

    /**
     * @return the sslContext
     */
    public SSLContext getSslContext() {
        return sslContext;
    }

    /**
     * @return the hostnameVerifier
     */
    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }
}

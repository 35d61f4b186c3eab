package com.intel.webrtc.base;

import android.content.Context;

import org.webrtc.PeerConnectionFactory;

/**
 * Process-wide engine state: the application context and the one PeerConnectionFactory.
 */
public class ClientContext {
    private static Context context;
    private static PeerConnectionFactory factory;

    public static synchronized void setApplicationContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static synchronized PeerConnectionFactory getPeerConnectionFactory() {
        if (factory == null) {
            factory = new PeerConnectionFactory();
        }
        return factory;
    }
}

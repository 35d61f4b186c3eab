package com.intel.webrtc.base;

import android.content.Context;

import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;

/**
 * Process-wide engine state: the application context and the one PeerConnectionFactory.
 */
public class ClientContext {
    private static Context context;
    private static PeerConnectionFactory factory;
    private static EglBase.Context localEglContext;
    private static EglBase.Context remoteEglContext;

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

    /** The EGL contexts local capture and remote rendering share with the app's views. */
    public static synchronized void setEglContexts(EglBase.Context local, EglBase.Context remote) {
        localEglContext = local;
        remoteEglContext = remote;
    }
}

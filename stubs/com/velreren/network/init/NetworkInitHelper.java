// Stand-in for the in-house QYNetwork init helper (the library is not served): init sizes the request pool.
package com.velreren.network.init;

import android.content.Context;

import org.velreren.baseline.adapter.QYNetworkInitiator;
import org.velreren.baseline.adapter.QYNetworkOperator;
import org.velreren.net.Request;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkInitHelper {
    private static final NetworkInitHelper INSTANCE = new NetworkInitHelper();

    private QYNetworkOperator operator;
    private QYNetworkInitiator initiator;
    private volatile boolean initialized;

    public static NetworkInitHelper getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public NetworkInitHelper setOperator(QYNetworkOperator operator) {
        this.operator = operator;
        return this;
    }

    public NetworkInitHelper setInitiator(QYNetworkInitiator initiator) {
        this.initiator = initiator;
        return this;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        if (initiator != null) {
            int core = Math.max(1, initiator.getNetCoreSize());
            int max = Math.max(core, initiator.getNetMaxSize());
            ThreadPoolExecutor executor = new ThreadPoolExecutor(core, max, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            Request.setExecutor(executor);
        }
        initialized = true;
    }
}

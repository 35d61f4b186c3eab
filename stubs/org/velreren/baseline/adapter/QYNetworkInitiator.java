// Stand-in for the in-house QYNetwork initiator (the library is not served): the thread pool sizes.
package org.velreren.baseline.adapter;

public class QYNetworkInitiator {
    private final int netCoreSize, netMaxSize, pingbackCoreSize, pingbackMaxSize;

    private QYNetworkInitiator(Builder builder) {
        netCoreSize = builder.netCoreSize;
        netMaxSize = builder.netMaxSize;
        pingbackCoreSize = builder.pingbackCoreSize;
        pingbackMaxSize = builder.pingbackMaxSize;
    }

    public int getNetCoreSize() {
        return netCoreSize;
    }

    public int getNetMaxSize() {
        return netMaxSize;
    }

    public int getPingbackCoreSize() {
        return pingbackCoreSize;
    }

    public int getPingbackMaxSize() {
        return pingbackMaxSize;
    }

    public static class Builder {
        private int netCoreSize = 2, netMaxSize = 4, pingbackCoreSize = 1, pingbackMaxSize = 2;

        public Builder netThreadPoolSize(int core, int max) {
            netCoreSize = core;
            netMaxSize = max;
            return this;
        }

        public Builder pingbackThreadPoolSize(int core, int max) {
            pingbackCoreSize = core;
            pingbackMaxSize = max;
            return this;
        }

        public QYNetworkInitiator build() {
            return new QYNetworkInitiator(this);
        }
    }
}

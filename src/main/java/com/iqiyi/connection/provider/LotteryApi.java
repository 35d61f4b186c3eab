package com.iqiyi.connection.provider;

import javax.net.SocketFactory;

/**
 * Provides the SocketFactory connector sockets are opened with (the platform default).
 */
public class LotteryApi {
    private static final LotteryApi INSTANCE = new LotteryApi();

    public static LotteryApi getInstance() {
        return INSTANCE;
    }

    public SocketFactory getSocketFactory() {
        return SocketFactory.getDefault();
    }
}

package com.iqiyi.connection;

/**
 * Connection-wide defaults.
 */
public final class ConnectionDefaults {
    private static int packetCollectorSize = 5000;

    private ConnectionDefaults() {
    }

    /**
     * How many packets a PacketCollector queues before it drops the oldest.
     */
    public static int getPacketCollectorSize() {
        return packetCollectorSize;
    }
}

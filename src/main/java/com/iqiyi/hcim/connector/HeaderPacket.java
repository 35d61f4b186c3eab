/*
 * Fixed three-byte packet: the Payload VERSION byte followed by two zero bytes.
 * ImConnector.sendHeartbeat sends it as a heartbeat.
 */
package com.iqiyi.hcim.connector;

import com.iqiyi.hcim.utils.NetworkUtils;

class HeaderPacket extends Payload {

    private final byte[] header = new byte[]{VERSION, 0, 0};

    @Override
    public String getName() {
        try {
            return new String(getBytes(), CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only reached when decoding with CHARSET throws.
        return "";
    }

    @Override
    public byte[] getBytes() {
        return this.header;
    }

    @Override
    public String toString() {
        return NetworkUtils.toHex(getBytes());
    }
}

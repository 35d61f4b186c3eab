/*
 * Bundles a packet header with an encrypted body into one binary payload. The wire form is the
 * header's bytes followed by the cipher text, and toString and getName are both derived from those
 * same joined bytes.
 */
package com.iqiyi.hcim.connector;

import com.iqiyi.hcim.utils.NetworkUtils;

/**
 * 由会话头和密文组成的二进制消息
 */
public class CipherMessage extends Payload {

    private PacketHeader session;

    private byte[] cipherText;

    public CipherMessage(PacketHeader session, byte[] cipherText) {
        this.session = session;
        this.cipherText = cipherText;
    }

    public PacketHeader getSession() {
        return session;
    }

    public byte[] getCipherText() {
        return cipherText;
    }

    @Override
    public String toString() {
        return NetworkUtils.bytesToString(getBytes());
    }

    @Override
    public String getName() {
        return new String(getBytes());
    }

    @Override
    public byte[] getBytes() {
        try {
            return NetworkUtils.concatBytes(session.getBytes(), cipherText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the header bytes or the join throws, the trace is printed and callers get an empty
        // array instead of an exception.
        return new byte[]{};
    }
}

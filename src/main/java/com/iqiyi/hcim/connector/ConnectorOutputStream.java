/*
 * Writes outgoing connector data into a buffered stream, either as UTF-8 text or as the bytes of a
 * Payload. When framed is true, text gets a PacketHeader prefix first. Each write is logged with
 * its byte count. Any failure is rethrown as an IOException. Bytes go to the BufferedOutputStream
 * buffer and reach the wrapped stream only when that buffer fills or is flushed.
 */
package com.iqiyi.hcim.connector;

import android.util.Log;

import com.iqiyi.hcim.utils.IoUtils;
import com.iqiyi.hcim.utils.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ConnectorOutputStream extends BufferedOutputStream {

    /**
     * Set once by the constructor. It decides whether writeText prepends a header.
     */
    private boolean framed;

    public ConnectorOutputStream(OutputStream outputStream, boolean framed) {
        super(outputStream);
        this.framed = framed;
    }

    public void writeText(String text) throws IOException {
        try {
            byte[] bytes = text.getBytes("UTF-8");

            if (framed) {
                PacketHeader header = PacketHeader.forText(1, text);
                // The header length is the UTF-8 byte count, not the character count, so
                // multi-byte characters are counted correctly.
                header.setLength(bytes.length);
                bytes = NetworkUtils.concat(header.getBytes(), bytes);
            }

            write(bytes);

            Log.i("CONNECTOR", "Sent(" + bytes.length + "): " + NetworkUtils.toHex(bytes));
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    public void writePacket(Payload payload) throws IOException {

        try {
            byte[] bytes = payload.getBytes();

            if (payload instanceof CipherMessage) {
                CipherMessage cipherMessage = ((CipherMessage) payload);
                // The bytes are already taken from the payload, so the session can be released
                // before the write.
                IoUtils.release(cipherMessage.getSession());
            }

            write(bytes);

            Log.i("CONNECTOR", "Sent(" + bytes.length + "): " + payload.toString());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }


}

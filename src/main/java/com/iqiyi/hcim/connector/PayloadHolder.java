/*
 * Wraps a Payload as a Stanza; the element name and the extension both come from the wrapped
 * payload, and the name is null when the payload is null.
 */
package com.iqiyi.hcim.connector;

import com.iqiyi.f.stanza.Stanza;

/**
 * CIM-SDK使用的通信载体，Stanza扩展。
 *
 */

public class PayloadHolder extends Stanza {
    private final Payload payload;

    public PayloadHolder(Payload payload) {
        this.payload = payload;
    }

    @Override
    public String getElementName() {
        if (payload != null) {
            return payload.getName();
        }
        return null;
    }

    @Override
    public Payload getExtension() {
        return payload;
    }
}

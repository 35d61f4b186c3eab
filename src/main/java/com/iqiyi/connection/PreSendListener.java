package com.iqiyi.connection;

import com.iqiyi.f.stanza.Stanza;

/**
 * Before the packets are sent out, run callbacks.
 */
public interface PreSendListener {
    public void onPacketSending(Stanza packet);
}

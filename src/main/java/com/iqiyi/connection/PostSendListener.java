package com.iqiyi.connection;

import com.iqiyi.f.stanza.Stanza;

/**
 * After the packets are sent out, run callbacks.
 */
public interface PostSendListener {
    public void onPacketSent(Stanza packet);
}

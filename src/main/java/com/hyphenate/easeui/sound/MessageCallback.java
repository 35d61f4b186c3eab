package com.hyphenate.easeui.sound;

import android.os.Message;

/**
 * Receives the messages of a WeakHandler.
 */
public interface MessageCallback {
    void handleMessage(Message message);
}

package com.renvaza.api;

/**
 * Hears the local microphone: each recorded buffer (when recording data is asked for) and whether the user
 * is speaking (when active notifications are asked for).
 */
public interface RTCAudioEventListener {
    void onGotRecordAudioData(byte[] buffer, int a, int b, int c, int d);

    void onGotRecordAudioActive(int active);
}

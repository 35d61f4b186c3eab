/*
 * Marks a remote stream as a screen share; it adds nothing to RemoteStream2.
 */
package com.intel.webrtc.base;

/** A participant's shared screen. */
public class ScreenStream extends RemoteStream2 {
    public ScreenStream(String id, String origin, boolean hasVideo, boolean hasAudio) {
        super(id, origin, hasVideo, hasAudio);
    }
}

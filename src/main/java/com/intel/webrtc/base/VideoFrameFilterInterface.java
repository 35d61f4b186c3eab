package com.intel.webrtc.base;

/**
 * A filter the app applies to the local camera's frames; its type tells how it takes them (102: from a
 * byte buffer, so capture to texture is switched off).
 */
public interface VideoFrameFilterInterface {
    int filterType();
}

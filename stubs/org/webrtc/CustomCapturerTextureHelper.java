// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): texture-capture switches.
package org.webrtc;

public class CustomCapturerTextureHelper {
    private static boolean textureEncodeMirror;
    private static boolean hwCodecDynamicRates;

    public static void setTextureEncodeMirror(boolean mirror) {
        textureEncodeMirror = mirror;
    }

    public static void setHWCodecDynamicRatesEnable(boolean enable) {
        hwCodecDynamicRates = enable;
    }
}

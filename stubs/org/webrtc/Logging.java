// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): the
// engine's native-library loader and log switch. The stand-in engine is plain Java, so there is no native
// library to load and loading always succeeds.
package org.webrtc;

public class Logging {
    private static boolean logRegistered;
    private static boolean externalLibraryLoaded;

    public static boolean loadNativeLibrary() {
        return true;
    }

    public static void enableLogRegister() {
        logRegistered = true;
    }

    public static void setLoadExternalNativeLibrarySuccess() {
        externalLibraryLoaded = true;
    }
}

// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): the
// engine's native-library loader and log switch. This host has no native engine, so loading reports failure
// and the callers take their no-native path.
package org.webrtc;

public class Logging {
    private static boolean logRegistered;
    private static boolean externalLibraryLoaded;

    public static boolean loadNativeLibrary() {
        return externalLibraryLoaded;
    }

    public static void enableLogRegister() {
        logRegistered = true;
    }

    public static void setLoadExternalNativeLibrarySuccess() {
        externalLibraryLoaded = true;
    }
}

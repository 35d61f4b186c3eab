// Stand-in for Facebook's SoLoader (native-library loader of React Native, not served for a desktop JVM):
// records that init ran; there are no native libraries to unpack here.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static volatile boolean initialized;

    public static void init(Context context, boolean nativeExopackage) {
        initialized = true;
    }

    /** The form Fresco.initialize calls (flags 0). */
    public static void init(Context context, int flags) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}

// Stand-in for the ZoomAI video-enhancement SDK's initializer (a native SDK no registry serves): nothing
// to load on this host, so init only records that it ran.
package com.zoomai.init;

import android.content.Context;

public class ZoomAiInitializer {
    private static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }
}

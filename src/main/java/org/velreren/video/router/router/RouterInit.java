package org.velreren.video.router.router;

/**
 * Runs RouterConfig.initCallback once: from the background task in async mode, or from the first
 * start that comes before it (both may call; the first one fills the tables).
 */
public class RouterInit {
    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        InitCallback callback = RouterConfig.initCallback;
        if (callback != null) {
            initialized = true;
            callback.onInit();
        }
    }
}

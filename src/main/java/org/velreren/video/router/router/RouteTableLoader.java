/*
 * Runs RouterConfig.routeTableInit.load() at most once, and only when RouterConfig.asyncInit is
 * true; a volatile, double-checked flag stays false while the loader is null, so a later call
 * retries.
 */
package org.velreren.video.router.router;

public final class RouteTableLoader {
    private static volatile boolean initialized;

    public static void ensureInitialized() {
        if (!RouterConfig.asyncInit) {
            return;
        }

        if (!initialized) {
            synchronized (RouteTableLoader.class) {
                if (!initialized && RouterConfig.routeTableInit != null) {
                    RouterConfig.routeTableInit.load();
                    initialized = true;
                }
            }
        }
    }
}

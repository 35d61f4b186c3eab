package org.velreren.video.router.router;

/**
 * Process-wide router switches. In async mode the tables are filled in the background through
 * initCallback, and a start first runs routeTableInit once.
 */
public class RouterConfig {
    public interface RouteTableInit {
        void load();
    }

    public static volatile boolean asyncInit = false;
    public static volatile InitCallback initCallback;
    public static volatile RouteTableInit routeTableInit;
}

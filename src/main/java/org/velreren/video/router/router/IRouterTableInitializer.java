package org.velreren.video.router.router;

import android.support.annotation.Keep;

import java.util.Map;

/**
 * Puts route rules (rule -> Activity class name) into the router table.
 */
@Keep
public interface IRouterTableInitializer {
    void initRouterTable(Map<String, String> routerTable);
}

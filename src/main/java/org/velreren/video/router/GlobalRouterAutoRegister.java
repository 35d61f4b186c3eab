package org.velreren.video.router;

import android.support.annotation.Keep;

import java.util.Map;

/**
 * Route and mapping tables gathered at build time from route annotations. No class of the app
 * carries one, so both stay as the app fills them (ActivityRouter.initActivityRouterTable,
 * addMappingTable).
 */
@Keep
public class GlobalRouterAutoRegister {

    public static void initRouterTable(Map<String, String> routerTable) {
    }

    public static void initMappingTable(Map<String, String> mappingTable) {
    }
}

package org.velreren.video.module.v2;

import android.app.Application;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The typed module registry: a module object registered by name, looked up by name as the API
 * interface it implements.
 */
public class ModuleManager {
    private static final ConcurrentHashMap<String, Object> MODULES = new ConcurrentHashMap<>();
    private static volatile String currentProcessName = "";

    public static void init(Application application, String processName) {
        currentProcessName = processName == null ? "" : processName;
    }

    public static String getCurrentProcessName() {
        return currentProcessName;
    }

    public static void registerModule(String name, Object module) {
        if (name != null && module != null) {
            MODULES.put(name, module);
        }
    }

    /** The module registered under name if it implements api, else null. */
    public static <T> T getModule(String name, Class<T> api) {
        Object module = name == null ? null : MODULES.get(name);
        return api.isInstance(module) ? api.cast(module) : null;
    }
}

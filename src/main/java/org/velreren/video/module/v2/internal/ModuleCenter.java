/*
 * Keeps one process-wide record per module name: the process names it runs in, its class name and,
 * when given, its instance. The three concurrent maps are filled separately, so a module can be in
 * one map and missing from another.
 */
package org.velreren.video.module.v2.internal;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which processes each module runs in, and its implementing class and instance.
 */
public class ModuleCenter {
    private static final ModuleCenter INSTANCE = new ModuleCenter();

    private final ConcurrentHashMap<String, List<String>> processes = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> classNames = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> instances = new ConcurrentHashMap<>();

    public static ModuleCenter getInstance() {
        return INSTANCE;
    }

    public void initModuleProcessMap(String module, List<String> processNames) {
        processes.put(module, processNames);
    }

    public void initModuleInstanceMap(String module, String className, Object instance) {
        classNames.put(module, className);
        // A null instance keeps any earlier instance for the module, while the class name is
        // overwritten on every call.
        if (instance != null) {
            instances.put(module, instance);
        }
    }
}

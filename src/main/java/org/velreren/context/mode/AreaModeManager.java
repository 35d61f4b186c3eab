package org.velreren.context.mode;

/**
 * Holds this process's area mode; other processes get it from the main process through updateAreaMode.
 */
public class AreaModeManager {
    private static volatile AreaMode areaMode = new AreaMode();

    public static AreaMode getAreaMode() {
        return areaMode;
    }

    public static void updateAreaMode(AreaMode mode) {
        if (mode != null) {
            areaMode = mode;
        }
    }
}

package com.renvaza.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the MCU's voice-activity levels per user into speaking changes: a level above 0 means
 * speaking (1), 0 means silent (0); only users whose state changed since the last update are
 * returned.
 */
public class VadStateManager {
    private static final VadStateManager instance = new VadStateManager();
    private final Map<String, Integer> states = new HashMap<>();

    private VadStateManager() {
    }

    public static VadStateManager getInstance() {
        return instance;
    }

    public synchronized Map<String, Integer> updateVadStates(Map<String, Integer> levels) {
        Map<String, Integer> changed = new HashMap<>();
        for (Map.Entry<String, Integer> e : levels.entrySet()) {
            int state = e.getValue() != null && e.getValue() > 0 ? 1 : 0;
            Integer last = states.put(e.getKey(), state);
            if (last == null || last != state) {
                changed.put(e.getKey(), state);
            }
        }
        return changed;
    }
}

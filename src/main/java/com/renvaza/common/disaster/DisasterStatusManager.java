/*
 * Process-wide registry of disaster listeners keyed by tag; notifyDisasterOccurred fans one event
 * out to every registered listener.
 */
package com.renvaza.common.disaster;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DisasterStatusManager {

    private static volatile DisasterStatusManager instance;

    private Map<String, DisasterListener> listeners = new HashMap<>();

    /** 单例模式 */
    private DisasterStatusManager() {}

    /** 获取单例 */
    public static synchronized DisasterStatusManager getInstance() {
        if (instance == null) {
            instance = new DisasterStatusManager();
        }
        return instance;
    }

    /** 注册观察者 */
    public void registerListener(String tag, DisasterListener listener) {
        if (tag == null || "".equals(tag))
            return;
        if (listener == null)
            return;
        Log.d("DisasterStatusManager", "registerListener : " + tag);
        // Registering an existing tag replaces its previous listener; null or empty tags and null
        // listeners are ignored.
        listeners.put(tag, listener);
    }

    public void notifyDisasterOccurred() {
        // Iteration follows HashMap order, so listeners are called in no defined order.
        for (String tag : listeners.keySet()) {
            DisasterListener listener = listeners.get(tag);
            listener.onDisasterOccurred();
        }
    }
}

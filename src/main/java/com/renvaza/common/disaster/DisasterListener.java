/*
 * Callback that DisasterStatusManager calls on every registered listener when notified.
 */
package com.renvaza.common.disaster;

public interface DisasterListener {

    void onDisasterOccurred();
}

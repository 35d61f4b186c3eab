/*
 * Enum singleton that fans session events (started, stopped, error) out to a set of StateCallback
 * objects. Each notify method wraps its event in a Callback2 and hands it to forEachCallback,
 * which applies it to every registered callback in turn on the calling thread. The notify methods
 * are package-private, so only code in this package can fire events.
 */
package com.iqiyi.hcim.service;

import com.iqiyi.hcim.entity.DeviceInfo;
import com.iqiyi.hcim.entity.LoginInfo;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.service.state.StateCallback;

import java.util.HashSet;
import java.util.Set;

public enum SessionNotifier {

    INSTANCE;

    /**
     * HashSet keeps each callback at most once and gives no order guarantee. It is not
     * synchronized, so it must not be changed while a notify loop is iterating, or the loop throws
     * ConcurrentModificationException.
     */
    private Set<StateCallback> callbacks = new HashSet<>();

    /**
     * With an empty set this only logs, and the login and device info are passed to each callback
     * as they are.
     */
    void notifySessionStarted(final LoginInfo loginInfo, final DeviceInfo deviceInfo) {
        Logger.debug("SessionBinder notifySessionStarted, callback size: " + callbacks.size());
        forEachCallback(new Callback2<StateCallback>() {
            @Override
            public void accept(StateCallback callback) {
                callback.onSessionStarted(loginInfo, deviceInfo);
            }
        });
    }

    void notifySessionStopped() {
        Logger.debug("SessionBinder notifySessionStopped, callback size: " + callbacks.size());
        forEachCallback(new Callback2<StateCallback>() {
            @Override
            public void accept(StateCallback callback) {
                callback.onSessionStopped();
            }
        });
    }

    void notifySessionError(final StateCallback.SessionError error) {
        Logger.debug("SessionBinder notifySessionError, callback size: " + callbacks.size());
        forEachCallback(new Callback2<StateCallback>() {
            @Override
            public void accept(StateCallback callback) {
                callback.onSessionError(error);
            }
        });
    }

    /**
     * An exception thrown by one callback ends the loop, so the callbacks after it are not
     * notified.
     */
    private void forEachCallback(Callback2<StateCallback> callback) {
        for (StateCallback current : callbacks) {
            callback.accept(current);
        }
    }
}

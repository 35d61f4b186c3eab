/*
 * Enum singleton that fans socket events out to registered SocketListener objects, and starts a
 * push service through reflection. Received data goes only to listeners whose getSocketId matches
 * the socket that produced it. Connect, close and error events go to every listener whatever its
 * id. Every notify method runs the listeners synchronously on the calling thread through a
 * Callback2 wrapper.
 */
package com.iqiyi.hcim.service;

import android.content.Context;

import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.hcim.utils.Logger;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public enum SocketNotifier {

    INSTANCE;

    /**
     * Unsynchronized HashSet: no duplicates, no defined order, and it must not change during a
     * notify loop.
     */
    private Set<SocketListener> listeners = new HashSet<>();

    /**
     * If no listener has a matching id, the data is dropped after logging. If two listeners share
     * the id, both get the same array.
     */
    void notifyDataReceived(final int socketId, final byte[] data) {
        Logger.debug("SocketBinder notifyDataReceived, callback size: " + listeners.size());
        forEachListenerWithId(socketId, new Callback2<SocketListener>() {
            @Override
            public void accept(SocketListener listener) {
                listener.onData(data);
            }
        });
    }

    /**
     * The closed and error events below also go to all listeners, with no id filter.
     */
    void notifySocketConnected() {
        Logger.debug("SocketBinder notifySocketConnected, callback size: " + listeners.size());
        forEachListener(new Callback2<SocketListener>() {
            @Override
            public void accept(SocketListener listener) {
                listener.onConnected();
            }
        });
    }

    void notifySocketClosed() {
        Logger.debug("SocketBinder notifySocketClosed, callback size: " + listeners.size());
        forEachListener(new Callback2<SocketListener>() {
            @Override
            public void accept(SocketListener listener) {
                listener.onClosed();
            }
        });
    }

    void notifySocketClosedOnError(final Throwable t) {
        Logger.debug("SocketBinder notifySocketClosedOnError, callback size: " + listeners.size());
        forEachListener(new Callback2<SocketListener>() {
            @Override
            public void accept(SocketListener listener) {
                listener.onError(t);
            }
        });
    }

    private void forEachListener(Callback2<SocketListener> callback) {
        for (SocketListener current : listeners) {
            callback.accept(current);
        }
    }

    private void forEachListenerWithId(int socketId, Callback2<SocketListener> callback) {
        for (SocketListener current : listeners) {
            if (current.getSocketId() == socketId) {
                callback.accept(current);
            }
        }
    }

    /**
     * First tries the static startWork(Context, boolean) on PushServiceManager with the app
     * context and true. Only if that attempt fails (class absent, method missing or the call
     * throws) does it try the no-argument startWork on ImPushServiceManager. The result of the
     * fallback is ignored.
     */
    public void startPushWork() {
        Logger.debug("SocketBinder startPushWork");
        if (!invokeStartWork(
                "com.iqiyi.impushservice.manager" + ".PushServiceManager",
                new Class[] { Context.class, boolean.class },
                new Object[] { ImSdk.INSTANCE.getAppContext(), true })) {
            invokeStartWork(
                    "com.iqiyi.impushservice.manager" + ".ImPushServiceManager",
                    null, null);
        }
    }

    /**
     * Invoking with a null receiver requires startWork to be static. Null parameter types and
     * arguments select and call a no-argument overload. Any Exception is logged and turned into
     * false, while an Error still propagates.
     */
    private boolean invokeStartWork(final String className,
                                    final Class<?>[] parameterTypes,
                                    final Object[] parameters) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod("startWork", parameterTypes);
            method.invoke(null, parameters);
            return true;
        } catch (Exception e) {
            Logger.error("SocketBinder invokeMethod: " + e);
            return false;
        }
    }

    public interface SocketListener {

        int getSocketId();

        void onError(Throwable t);

        void onData(byte[] data);

        void onConnected();

        void onClosed();
    }
}

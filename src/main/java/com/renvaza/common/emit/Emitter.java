/*
 * Keeps, per event name, a copy-on-write list of listeners; on appends, the off overloads remove
 * one listener, one event's list or everything, and emit calls each listener of the event
 * synchronously on the caller's thread.
 */
package com.renvaza.common.emit;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event emitter (the socket.io client's Emitter): listeners by event name, called in the order
 * they were added.
 */
public class Emitter {
    private final ConcurrentMap<String, List<Listener>> callbacks = new ConcurrentHashMap<>();

    public Emitter on(String event, Listener fn) {
        List<Listener> list = callbacks.get(event);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            // When two threads add the first listener of an event at once, putIfAbsent lets only
            // one list in; the other thread drops its new list and appends to the winner's, so no
            // listener is lost.
            List<Listener> prev = callbacks.putIfAbsent(event, list);
            if (prev != null) {
                list = prev;
            }
        }
        list.add(fn);
        return this;
    }

    public Emitter off() {
        callbacks.clear();
        return this;
    }

    public Emitter off(String event) {
        callbacks.remove(event);
        return this;
    }

    public Emitter off(String event, Listener fn) {
        List<Listener> list = callbacks.get(event);
        if (list != null) {
            list.remove(fn);
        }
        return this;
    }

    /**
     * Because the list is copy-on-write, a listener that calls on or off during emit does not
     * disturb the loop, and the change applies from the next emit; an exception from one listener
     * stops the rest.
     */
    public Emitter emit(String event, Object... args) {
        List<Listener> list = callbacks.get(event);
        if (list != null) {
            for (Listener fn : list) {
                fn.call(args);
            }
        }
        return this;
    }

    public boolean hasListeners(String event) {
        List<Listener> list = callbacks.get(event);
        return list != null && !list.isEmpty();
    }

    public interface Listener {
        void call(Object... args);
    }
}

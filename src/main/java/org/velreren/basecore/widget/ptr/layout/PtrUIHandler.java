/*
 * Passes the pull-to-refresh layout's stages on to one header, one load view and any number of
 * state listeners. attach must run before attachHeader and attachFooter, because each of those
 * hands the stored layout and indicator to onInit; before attach, both are null. Header and load
 * view are each checked for null, so either may be missing.
 */
package org.velreren.basecore.widget.ptr.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the layout's stages to its header, its load view and the state listeners.
 */
public class PtrUIHandler {
    private PtrAbstractLayout layout;
    private PtrIndicator indicator;
    private PtrUIHeader header;
    private PtrUIHeader footer;
    private final List<PtrStateListener> stateListeners = new ArrayList<>();

    public void attach(PtrAbstractLayout layout, PtrIndicator indicator) {
        this.layout = layout;
        this.indicator = indicator;
    }

    public void attachHeader(PtrUIHeader header) {
        this.header = header;
        header.onInit(layout, indicator);
    }

    public void attachFooter(PtrUIHeader footer) {
        this.footer = footer;
        footer.onInit(layout, indicator);
    }

    public void addStateListener(PtrStateListener listener) {
        // Null and duplicate listeners are ignored, so each registered listener is called once per
        // event.
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(PtrStateListener listener) {
        stateListeners.remove(listener);
    }

    public void onPrepare() {
        if (header != null) header.onPrepare();
        if (footer != null) footer.onPrepare();
        // Loops over a copy of the list, so a listener may add or remove listeners inside
        // onPullStart without a ConcurrentModificationException.
        for (PtrStateListener listener : new ArrayList<>(stateListeners)) {
            listener.onPullStart();
        }
    }

    public void onStart() {
        if (header != null) header.onBegin();
        if (footer != null) footer.onBegin();
    }

    public void onRelease() {
        if (header != null) header.onPrepare();
        if (footer != null) footer.onPrepare();
    }

    public void onReset() {
        if (header != null) header.onReset();
        if (footer != null) footer.onReset();
    }

    public void showStopMessage(String message, int duration) {
        if (header != null) header.onComplete(message);
        if (footer != null) footer.onComplete(message);
    }

    public void onStatusChanged(boolean wasAtStart, PtrAbstractLayout.PtrStatus status) {
        // Order per move: header, then load view, then listeners in the order they were added; the
        // same copy rule as above applies.
        if (header != null) header.onPositionChange(wasAtStart, status);
        if (footer != null) footer.onPositionChange(wasAtStart, status);
        for (PtrStateListener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChanged(wasAtStart, status);
        }
    }
}

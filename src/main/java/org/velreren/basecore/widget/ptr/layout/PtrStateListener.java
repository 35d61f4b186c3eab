package org.velreren.basecore.widget.ptr.layout;

/**
 * Told when a pull starts and after each move of the content.
 */
public interface PtrStateListener {
    void onPullStart();

    void onStateChanged(boolean wasAtStart, PtrAbstractLayout.PtrStatus status);
}

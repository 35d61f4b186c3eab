package org.velreren.basecore.widget.ptr.layout;

/**
 * A header or load view that follows the pull: it gives the indicator its height and shows each
 * stage.
 */
public interface PtrUIHeader {
    void onInit(PtrAbstractLayout layout, PtrIndicator indicator);

    void onPrepare();

    void onBegin();

    void onComplete(String message);

    void onReset();

    void onPositionChange(boolean wasAtStart, PtrAbstractLayout.PtrStatus status);
}

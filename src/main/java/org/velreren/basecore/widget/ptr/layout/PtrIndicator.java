package org.velreren.basecore.widget.ptr.layout;

/**
 * Position and drag state of a pull-to-refresh layout. The offset is positive while the content
 * is pulled away from the top (the refresh header shows: "pulled up" in the layout's words) and
 * negative while it is pushed up from the bottom (the load view shows: "pulled down").
 * Refresh starts past the header height, load past the footer (load view) height.
 */
public class PtrIndicator {
    private static final float RESISTANCE = 1.5f;

    private int currentPos;
    private int lastPos;
    private int offsetDelta;
    private int headerHeight;
    private int footerHeight;
    private float maxOffset;

    private boolean underTouch;
    private boolean hasPreviousPoint;
    private int previousPointY;
    private int deltaY;

    // ---- position ----

    public int getCurrentPosY() {
        return currentPos;
    }

    public void setCurrentPos(int pos) {
        lastPos = currentPos;
        currentPos = pos;
    }

    public void setOffsetDelta(int delta) {
        offsetDelta = delta;
    }

    public int getOffsetDelta() {
        return offsetDelta;
    }

    public boolean isAlreadyAt(int to) {
        return currentPos == to;
    }

    public boolean isAtStart() {
        return currentPos == 0;
    }

    public boolean isInStartPosition() {
        return currentPos == 0;
    }

    public boolean isAtRest() {
        return currentPos == 0;
    }

    public boolean wasAtStart() {
        return lastPos == 0;
    }

    /** The last move left the start position. */
    public boolean hasStartedPulling() {
        return lastPos == 0 && currentPos != 0;
    }

    /** Header side: the content is moved down. */
    public boolean isPulledUp() {
        return currentPos > 0;
    }

    /** Load side: the content is moved up. */
    public boolean isPulledDown() {
        return currentPos < 0;
    }

    /** The last move came from the load side (e.g. back to rest from it). */
    public boolean isLoadMoving() {
        return lastPos < 0;
    }

    public boolean isOverRefreshOffset() {
        return currentPos >= headerHeight;
    }

    public boolean isOverLoadOffset() {
        return -currentPos >= footerHeight;
    }

    /** Pulled past the refresh line: the content may hold at header height. */
    public boolean isOverRefreshLine() {
        return currentPos >= headerHeight;
    }

    /** Pushed past the load line: the content may hold at minus the footer height. */
    public boolean isOverLoadLine() {
        return -currentPos >= footerHeight;
    }

    public void reset() {
        currentPos = 0;
        lastPos = 0;
        offsetDelta = 0;
        resetDrag();
    }

    // ---- sizes ----

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public int getLoadHeight() {
        return footerHeight;
    }

    public void setFooterHeight(int height) {
        footerHeight = height;
    }

    public void setMaxOffset(float offset) {
        maxOffset = offset;
    }

    public float getMaxOffset() {
        return maxOffset;
    }

    public float getResistance() {
        return RESISTANCE;
    }

    /** A fling slower upward than this (px/s, upward is negative) lets a flying load start. */
    public int getFlingThreshold() {
        return 0;
    }

    // ---- touch ----

    public void onPointerDown() {
        underTouch = true;
    }

    public void onFingerUp() {
        underTouch = false;
    }

    public boolean isUnderTouch() {
        return underTouch;
    }

    /** A finger that has lifted leaves the position to be settled. */
    public boolean isReleasable() {
        return !underTouch;
    }

    public void resetDrag() {
        hasPreviousPoint = false;
        deltaY = 0;
    }

    /** Takes the finger's new y; the move from the previous point, damped, is getDeltaY. */
    public void setCurrentPointY(int y) {
        deltaY = hasPreviousPoint ? (int) ((y - previousPointY) / RESISTANCE) : 0;
    }

    public void setPreviousPointY(int y) {
        previousPointY = y;
        hasPreviousPoint = true;
    }

    public int getDeltaY() {
        return deltaY;
    }

    public boolean isMovingUp() {
        return deltaY < 0;
    }
}

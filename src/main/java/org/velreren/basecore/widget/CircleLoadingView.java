/*
 * An ImageView that shows a CircleLoadingDrawable and drives its animation from the view's own
 * callbacks. The drawable runs only while the view is attached and its visibility is VISIBLE;
 * detaching, or any visibility change to something other than VISIBLE, stops it.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.velreren.basecore.widget.loading.CircleLoadingDrawable;

/**
 * A spinning loading circle (CircleLoadingDrawable) that runs while the view is attached and
 * visible.
 */
public class CircleLoadingView extends ImageView {

    private final CircleLoadingDrawable drawable = new CircleLoadingDrawable();

    public CircleLoadingView(Context context) {
        this(context, null);
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 2 dp stroke converted to pixels by the screen density, so at density 3.0 it is 6 px.
        drawable.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        setImageDrawable(drawable);
    }

    /** The colour of the spinning arc. */
    public void setLoadingColor(int color) {
        drawable.setColors(0, color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            drawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before the superclass detaches, so the animation does not keep running once the
        // view has left the window.
        drawable.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be this view or an ancestor; the new visibility and attachment are both
        // checked, and any other case stops the drawable.
        if (visibility == VISIBLE && isAttachedToWindow()) {
            drawable.start();
        } else {
            drawable.stop();
        }
    }
}

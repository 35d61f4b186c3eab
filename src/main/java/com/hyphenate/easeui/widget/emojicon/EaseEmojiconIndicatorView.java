/*
 * Horizontal row of oval dot views. init rebuilds the dots for a page count, and selectTo
 * recolours them so only the dot at the given position is dark gray.
 */
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Page dots under a pager: one dot per page, the current one dark.
 */
public class EaseEmojiconIndicatorView extends LinearLayout {

    public EaseEmojiconIndicatorView(Context context) {
        this(context, null);
    }

    public EaseEmojiconIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows count dots with the first selected.
     */
    public void init(int count) {
        removeAllViews();
        // Dots are 6dp square: at density 2.0 that is 12 px, with 6 px margins on each side, so
        // dots sit 12 px apart.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        // A count of 0 leaves no dots, and this call then does nothing.
        selectTo(0);
    }

    public void selectTo(int position) {
        // A position outside 0..childCount-1 leaves every dot light gray; the cast holds because
        // init gives each dot a GradientDrawable.
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? Color.DKGRAY : Color.LTGRAY);
        }
    }
}

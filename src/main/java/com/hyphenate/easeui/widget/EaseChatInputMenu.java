package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The chat input area with its extend menu (the panel below the input). Back first closes an open
 * extend menu; only when it is closed may the screen close.
 */
public class EaseChatInputMenu extends LinearLayout {

    protected FrameLayout extendMenuContainer;

    public EaseChatInputMenu(Context context) {
        this(context, null);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        extendMenuContainer = new FrameLayout(context);
        extendMenuContainer.setVisibility(GONE);
        addView(extendMenuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void hideExtendMenu() {
        extendMenuContainer.setVisibility(GONE);
    }

    /**
     * @return false when Back only closed the extend menu, true when the screen may close
     */
    public boolean onBackPressed() {
        if (extendMenuContainer.getVisibility() == VISIBLE) {
            hideExtendMenu();
            return false;
        }
        return true;
    }

    /**
     * Drops the extend menu's views when the chat screen goes away.
     */
    public void release() {
        extendMenuContainer.removeAllViews();
    }
}

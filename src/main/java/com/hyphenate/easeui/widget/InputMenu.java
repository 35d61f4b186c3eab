package com.hyphenate.easeui.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * The chat input's outgoing actions.
 */
public class InputMenu {

    /**
     * What an input menu reports: a text to send, and the touches of its hold-to-talk button
     * (returning whether the touch was consumed).
     */
    public interface InputMenuListener {
        void onSendMessage(String content);

        boolean onTouch(View v, MotionEvent event);
    }
}

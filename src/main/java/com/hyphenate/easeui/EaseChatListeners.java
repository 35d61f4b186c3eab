package com.hyphenate.easeui;

/**
 * Callbacks a chat screen offers to the views inside it.
 */
public class EaseChatListeners {

    /**
     * Implemented by the chat fragment: keep the newest message in view, and close the extend
     * menu of its input.
     */
    public interface EaseChatCallback {
        void scrollToBottom();

        void hideExtendMenu();
    }
}

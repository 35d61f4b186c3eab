package com.hyphenate.easeui;

/**
 * Callbacks for the chat input: told when the soft input is to be shown or hidden.
 */
public class EaseChatHelper {

    /**
     * Implemented by the input dialog of the chat screen.
     */
    public interface EaseChatCallback {
        void onShowInput();

        void onHideInput();
    }
}

package com.renvaza.api;

/**
 * The user's answer to a prompt the SDK raises (go on over mobile data?).
 */
public interface UserCallback {
    /** askNext: whether to ask again next time. */
    void onAccept(boolean askNext);

    void onDeny();
}

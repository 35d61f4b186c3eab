/*
 * Wraps one int value set at construction and never changed.
 */
package org.velreren.video.module.session.listener;

public class CallbackToken {
    private int value;
    public CallbackToken(int value) {
        this.value = value;
    }
}

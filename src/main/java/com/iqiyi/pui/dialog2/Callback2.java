/*
 * Declares a single no-argument callback method, onDone, returning nothing.
 */
package com.iqiyi.pui.dialog2;

public interface Callback2 {
    public void onDone();
}

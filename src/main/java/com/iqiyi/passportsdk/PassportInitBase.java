/*
 * Base for the initializer that bootstrap creates; initialize simply runs the subclass's start.
 */
package com.iqiyi.passportsdk;

import android.content.Context;

public abstract class PassportInitBase {
    protected Context context;
    protected String processName;

    public abstract void start();

    void initialize() {
        start();
    }
}

/*
 * Shares one Android Context through a public, mutable static field.
 */
package com.iqiyi.passportsdk.model;

import android.content.Context;

public class AppContextHolder {
    public static Context appContext;
}

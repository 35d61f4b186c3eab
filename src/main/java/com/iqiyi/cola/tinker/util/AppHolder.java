/*
 * Holds an Application and a Context in public static fields for shared access.
 */
package com.iqiyi.cola.tinker.util;

import android.app.Application;
import android.content.Context;

public class AppHolder {
    public static Application application;
    public static Context context;
}

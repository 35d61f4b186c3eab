/*
 * Holds the one PassportInitBase that PassportBootstrap creates and starts.
 */
package com.iqiyi.passportsdk;

public class PassportInitHolder {
    public static PassportInitBase instance;
}

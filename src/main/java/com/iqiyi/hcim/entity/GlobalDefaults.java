/*
 * Process-wide static user id and account, readable and writable from anywhere with no
 * synchronization.
 */
package com.iqiyi.hcim.entity;

public class GlobalDefaults {

    public static long userId;

    public static String account = "";
}

package com.iqiyi.hcim.entity;

public class GlobalDefaults {

    public static long startTime;

    public static String defaultValue = "";
}

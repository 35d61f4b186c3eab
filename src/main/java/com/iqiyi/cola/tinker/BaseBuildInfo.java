package com.iqiyi.cola.tinker;

/**
 * Base version information of the release apk, which is not changed by tinker patches.
 */
public class BaseBuildInfo {
    //do not modify!!!
    public static String tinkerNotice = "I won't change with tinker patch!";

    //do not modify!!!
    public static String buildId = "5ee1c571f";
}

/*
 * Holds the SDK version string that each BaseReport copies into its pu field.
 */
package com.iqiyi.iig.shai.util;

public class SdkInfo {

    public static String VERSION = "1.1";

}

// Stand-in for the vendor string utils (com.velreren.common.utils.StringUtils2), not served by any registry.
package com.velreren.common.utils;

import java.util.Locale;

public class StringUtils2 {

    /** A byte count as B, KB, MB or GB. */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024f / 1024f / 1024f);
    }
}

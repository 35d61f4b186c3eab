/*
 * Thin static wrappers that pass debug and error messages, and the debug-enabled check, straight
 * to Debugger with the same tag and arguments.
 */
package com.iqiyi.video.download.filedownload.helper;

import org.velreren.android.base.debug.Debugger;

public class Logger {
    public static void debug(String tag, Object... msgs) {
        Debugger.log(tag, msgs);
    }

    public static void error(String tag, Object... msgs) {
        Debugger.e(tag, msgs);
    }

    public static boolean isDebugEnabled() {
        return Debugger.isDebug();
    }
}

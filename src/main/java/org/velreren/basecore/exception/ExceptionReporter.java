package org.velreren.basecore.exception;

import android.util.Log;

/**
 * Reports exceptions the base library catches and goes on from: they are written to the log
 * with their stack trace.
 */
public class ExceptionReporter {
    private static final String TAG = "ExceptionReporter";

    public static void report(Throwable tr) {
        if (tr != null) {
            Log.w(TAG, "caught exception", tr);
        }
    }
}

/*
 * Sends a router problem to the printer set by setDebugPrinter. With no printer set, it becomes a
 * RouterLog warning, which is dropped while logging is off.
 */
package org.velreren.video.router.utils;

/**
 * Hands router problems to the app's DebugPrinter (e.g. a crash reporter); logged otherwise.
 */
public class RouterDebug {
    public interface DebugPrinter {
        void report(Throwable throwable, String message);
    }

    private static volatile DebugPrinter debugPrinter;

    public static void setDebugPrinter(DebugPrinter printer) {
        debugPrinter = printer;
    }

    public static void report(Throwable throwable, String message) {
        // Read once into a local, so a printer cleared on another thread between the check and the
        // call cannot cause a NullPointerException.
        DebugPrinter printer = debugPrinter;
        if (printer != null) {
            printer.report(throwable, message);
        } else {
            RouterLog.w("RouterDebug", message + ": " + throwable);
        }
    }
}

/*
 * Hotfix helpers: one turns a Throwable into its printed stack trace, and RestartWaitScreen waits
 * for a single screen-off broadcast and then runs a callback.
 */
package com.iqiyi.hotfix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TinkerUtils {

    public static String getStackTraceString(Throwable t) {
        // A null Throwable gives "" instead of throwing.
        if (t == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        t.printStackTrace(printWriter);
        // Flushing the PrintWriter before reading the StringWriter makes sure the whole trace,
        // causes included, is in the returned string.
        printWriter.flush();
        return writer.toString();
    }

    /**
     * Waits for the screen to turn off, then calls back once and stops listening.
     */
    public static class RestartWaitScreen {

        public interface RestartCallback {
            void onScreenOff();
        }

        public RestartWaitScreen(final Context context, final RestartCallback callback) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // The receiver is registered as soon as the object is built and stays registered until
            // the first screen-off arrives.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        // Unregistering before the callback runs means the callback fires only
                        // once, even if more screen-off broadcasts follow.
                        context.unregisterReceiver(this);
                        if (callback != null) {
                            callback.onScreenOff();
                        }
                    }
                }
            }, filter);
        }
    }
}

/*
 * Static logging helpers that prefix each tag with Cable_, format the message with String.format
 * and pass it to a logger obtained once from SendCallback.
 */
package com.iqiyi.cable.util;

import android.util.Log;

import com.iqiyi.cable.DefaultSendCallback;
import com.iqiyi.cable.SendCallback;

/**
 * Utility for logging info.
 *
 */
public class CableLog {

    public static class LogcatLogger implements SendCallback.LotteryViewContract {
        @Override
        public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void warn(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void error(String tag, String msg) {
            Log.e(tag, msg);
        }
    }

    /**
     * Filled lazily by double-checked locking, and volatile makes the stored logger visible to
     * other threads. It is fetched only once, so later calls never ask SendCallback again.
     */
    private static volatile SendCallback.LotteryViewContract instance;

    private static SendCallback.LotteryViewContract logger() {
        if (instance == null) {
            synchronized (CableLog.class) {
                if (instance == null) {
                    instance = SendCallback.getInstance().getLogger();
                }
            }
        }

        return instance;
    }

    private CableLog() {
    }

    public static void debug(String tag, String format, Object... args) {
        // Formatting happens inside the check, so debug messages cost nothing when debugging is
        // off; warn and error always log.
        if (DefaultSendCallback.isDebug()) {
            tag = tag(tag);
            String msg = String.format(format, args);
            logger().debug(tag, msg);
        }
    }

    public static void warn(String tag, String format, Object... args) {
        tag = tag(tag);
        String msg = String.format(format, args);
        logger().warn(tag, msg);
    }

    public static void error(String tag, String format, Object... args) {
        tag = tag(tag);
        String msg = String.format(format, args);
        logger().error(tag, msg);
    }

    private static String tag(String tag) {
        return "Cable_" + tag;
    }
}

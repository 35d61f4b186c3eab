/*
 * Writes debug output through Android's Log only while the static enabled flag is set, joining
 * varargs message parts into one string. Each thread reuses its own StringBuilder and clears it
 * before each join, so concurrent callers never share a buffer.
 */
package com.velreren.logger;

import android.util.Log;

class AndroidLogger implements LogWriter {
    private static boolean enabled;
    private ThreadLocal<StringBuilder> builderCache =
            new ThreadLocal<StringBuilder>() {
                @Override
                protected StringBuilder initialValue() {
                    return newBuilder();
                }

                protected StringBuilder newBuilder() {
                    return new StringBuilder();
                }
            };

    @Override
    public boolean isEnabled() {
        return AndroidLogger.enabled;
    }

    @Override
    public void log(String tag, Object... msg) {
        if (AndroidLogger.this.isEnabled()) {
            Log.d(tag, buildMessage(msg));
        }
    }

    /**
     * A null array gives an empty string. A single part goes through String.valueOf, so a lone
     * null becomes "null", while null parts among several are dropped: ("a", null, 5) gives "a5".
     */
    private String buildMessage(Object... msg) {

        if (msg == null) {
            return "";
        }
        if (msg.length == 1) {
            return String.valueOf(msg[0]);
        }
        StringBuilder builder = builderCache.get();
        if (builder == null) {
            builder = new StringBuilder();
        } else {
            builder.setLength(0);
        }
        for (Object part : msg) {
            if (part == null) {
                continue;
            }
            try {
                builder.append(String.valueOf(part));
            } catch (Exception e) {
                // parts that cannot be turned into text are skipped
            }
        }
        return builder.toString();
    }
}

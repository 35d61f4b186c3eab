/*
 * Logging backend contract: an enabled check plus output of a tagged varargs message.
 */
package com.velreren.logger;

public interface LogWriter {
    boolean isEnabled();

    void log(String tag, Object... msg);
}

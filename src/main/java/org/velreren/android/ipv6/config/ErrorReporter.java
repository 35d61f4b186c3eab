/*
 * Takes a message, a throwable, and module and tag labels to report an error.
 */
package org.velreren.android.ipv6.config;

/**
 * 异常上报接口类
 */

public interface ErrorReporter {
    void report(String message, Throwable throwable, String module, String tag);
}

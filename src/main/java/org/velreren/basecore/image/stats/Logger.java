/*
 * Callback for log output: level, tag, message, throwable and a flag.
 */
package org.velreren.basecore.image.stats;

public interface Logger {
	void log(int level, String tag, String message, Throwable throwable, boolean flag);
}

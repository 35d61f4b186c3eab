/*
 * Converts nanosecond durations to whole seconds or milliseconds, truncating any remainder.
 */
package com.iqiyi.cola.util2

import java.util.concurrent.TimeUnit

object TimeUtil {
    fun nanosToSeconds(nanos: Long): Long = TimeUnit.NANOSECONDS.toSeconds(nanos)

    fun nanosToMillis(nanos: Long): Long = TimeUnit.NANOSECONDS.toMillis(nanos)
}

/*
 * Measures elapsed nanoseconds for each named trace and keeps a separate map per thread, so a
 * trace must be stopped on the same thread that started it.
 */
package com.iqiyi.cola.pingback

import java.util.LinkedHashMap

object TraceTimer {
    private val traces: ThreadLocal<LinkedHashMap<String, Long>> = object : ThreadLocal<LinkedHashMap<String, Long>>() {
        override fun initialValue(): LinkedHashMap<String, Long> {
            return LinkedHashMap()
        }
    }


    fun startTrace(traceName: String): Long {
        val traceMap = traces.get()
        // Starting a name that is already running returns its original start time and does not
        // restart it.
        traceMap[traceName].let {
            return if (it != null) {
                it
            } else {
                val start = System.nanoTime()
                traceMap[traceName] = start
                start
            }
        }
    }

    fun stopTrace(traceName: String): Long {
        val end = System.nanoTime()
        val traceMap = traces.get()
        traceMap[traceName]?.let {
            val duration = end - it
            traceMap.remove(traceName)
            return duration
        }
        // Names that are unknown, already stopped or started on another thread yield 0.
        return 0L
    }
}

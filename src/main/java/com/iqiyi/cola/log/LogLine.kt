/*
 * Captures process id, thread and time when constructed, so an entry must be created on the thread
 * doing the logging; toString renders it as one text line.
 */
package com.iqiyi.cola.log

import android.os.Process

internal class LogLine(private val pid: Int = Process.myPid(),
    private val threadName: String = Thread.currentThread().name,
    private val threadId: Long = Thread.currentThread().id,
    private val currentTime: String = DATA_FORMAT.get().format(System.currentTimeMillis()),
    private val tag: String,
    private val message: String?,
    private val throwable: Throwable? = null) {


  /**
   * A null message or throwable prints as the word null.
   */
  override fun toString(): String {
    return "$currentTime $pid-$threadId[$threadName] $tag:$message $throwable"
  }
}

/*
 * Single entry point for logging: each call goes to logcat and is also queued in a LogWriter so
 * that exportLogs can write it to a file later. init must run first, because every log method and
 * exportLogs use the lateinit writer and throw before it is set. Messages of 3072 characters or
 * more are cut into chunks, and each chunk is logged and buffered as its own line.
 */
package com.iqiyi.cola.log

import android.content.Context
import android.util.Log
import io.reactivex.Single
import java.io.File

object Logger {
  private lateinit var mLogWriter: LogWriter

  /**
   * Nothing in this object sets this, so the gate rests on Log.isLoggable alone.
   */
  private var forceLog = false

  /** Callers reach the logger as Logger.instance as well as Logger. */
  val instance: Logger
    get() = this

  fun init(context: Context) {
    // Falls back to internal cache when external storage is unavailable; files go in a Logs
    // subfolder.
    val logDir = File(context.externalCacheDir ?: context.cacheDir, "Logs")
    // The buffer keeps the latest 2020 lines.
    mLogWriter = LogWriter(2020, logDir)
  }

  private fun isLoggable(priority: Int): Boolean {
    // Log.isLoggable for tag COLA_LOG is true by default only for INFO and above, so debug lines
    // need the tag's level raised on the device.
    return forceLog || Log.isLoggable("COLA_LOG", priority)
  }


  fun error(tag: String, message: String) {
    // A message of exactly 3072 characters takes the else branch, where split returns it whole.
    if (message.length < 3072) {
      if (isLoggable(Log.ERROR)) {
        Log.e(tag, message)
        mLogWriter.add(LogLine(tag = tag, message = message))
      }
    } else {
      val messages: Array<String> = split(message, 3072)
      messages.forEach {
        if (isLoggable(Log.ERROR)) {
          Log.e(tag, it)
          mLogWriter.add(LogLine(tag = tag, message = it))
        }
      }
    }
  }

  /**
   * This path has no isLoggable check, so it always writes; the throwable reaches logcat but not
   * the buffered line.
   */
  fun errorWithThrowable(tag: String, message: String?, throwable: Throwable?) {
    if (message != null) {
      if (message.length >= 3072) {
        val messages = split(message, 3072)
        messages.forEach {
          Log.e(tag, it, throwable)
          mLogWriter.add(LogLine(tag = tag, message = it))
        }
      } else {
        Log.e(tag, message, throwable)
        mLogWriter.add(LogLine(tag = tag, message = message))
      }
    } else {
      Log.e(tag, message, throwable)
      mLogWriter.add(LogLine(tag = tag, message = message))
    }
  }

  fun warn(tag: String, message: String) {
    if (message.length < 3072) {
      if (isLoggable(Log.WARN)) {
        Log.w(tag, message)
        mLogWriter.add(LogLine(tag = tag, message = message))
      }
    } else {
      val messages: Array<String> = split(message, 3072)
      messages.forEach {
        if (isLoggable(Log.WARN)) {
          Log.w(tag, it)
          mLogWriter.add(LogLine(tag = tag, message = it))
        }
      }
    }
  }

  fun debug(tag: String, message: String) {
    if (message.length < 3072) {
      if (isLoggable(Log.DEBUG)) {
        Log.d(tag, message)
        mLogWriter.add(LogLine(tag = tag, message = message))
      }
    } else {
      val messages: Array<String> = split(message, 3072)
      messages.forEach {
        if (isLoggable(Log.DEBUG)) {
          Log.d(tag, it)
          mLogWriter.add(LogLine(tag = tag, message = it))
        }
      }
    }
  }


  /**
   * JvmStatic lets Java callers write Logger.info without going through INSTANCE.
   */
  @JvmStatic
  fun info(tag: String, message: String) {
    if (message.length < 3072) {
      if (isLoggable(Log.INFO)) {
        Log.i(tag, message)
        mLogWriter.add(LogLine(tag = tag, message = message))
      }
    } else {
      val messages: Array<String> = split(message, 3072)
      messages.forEach {
        if (isLoggable(Log.INFO)) {
          Log.i(tag, it)
          mLogWriter.add(LogLine(tag = tag, message = it))
        }
      }
    }
  }

  /**
   * Short aliases: d and log both go to debug, and i goes to info.
   */
  fun d(tag: String, message: String) = debug(tag, message)

  fun i(tag: String, message: String) = info(tag, message)

  fun log(tag: String, message: String) = debug(tag, message)

  private fun split(src: String, length: Int): Array<String> {
    //如果 src 的长度小于或者等于length则直接返回该字符串
    if (src.length <= length) return arrayOf(src)

    val stringBuilder = StringBuilder(src)
    val strLen = src.length

    //计算该字符串将被拆分的份数
    val count = (src.length - 1) / length

    //存储拆分结果
    val result = ArrayList<String>()

    //循环拆分
    for (i in 0..count) {
      //计算每次拆分的开始索引和结束索引
      val start = i * length
      // For 7000 characters, count is 6999 / 3072 = 2, giving chunks 0 to 3072, 3072 to 6144 and
      // 6144 to 7000; the last end is clamped to the length.
      var end = (i + 1) * length

      val chunk: String

      if (end >= strLen) {
        end = strLen
      }
      chunk = stringBuilder.substring(start, end)

      //将拆分结果加入到结果集合中
      result.add(chunk)
    }
    return result.toTypedArray()
  }

  fun exportLogs() : Single<LogFile> {
    // The returned Single does its work on an io thread and emits on the main thread.
    return mLogWriter.exportLogs()
  }

}

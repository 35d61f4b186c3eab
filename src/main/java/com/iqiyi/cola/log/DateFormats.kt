/*
 * Gives each thread its own SimpleDateFormat, because that class keeps mutable state and must not
 * be shared across threads; the pattern yields millisecond timestamps.
 */
package com.iqiyi.cola.log

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

internal val DATA_FORMAT: ThreadLocal<DateFormat> = object : ThreadLocal<DateFormat>() {


  override fun initialValue(): DateFormat {

    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA)
  }
}

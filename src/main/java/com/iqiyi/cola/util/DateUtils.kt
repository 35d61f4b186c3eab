/*
 * Extension helpers that turn millisecond timestamps into short chat-style labels and back, plus
 * an Rx countdown timer. Each formatter renders the timestamp once with SimpleDateFormat in the
 * default time zone. It then picks a substring or a fixed label by asking isToday and isYesterday,
 * which compare calendar days against the current clock.
 */
package com.iqiyi.cola.util

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

@Throws(ParseException::class)
fun Long.formatChatTime(): String {
    val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this)
    // Characters 0 to 10 of the formatted text are the yyyy-MM-dd part, and characters 11 to 16
    // are HH:mm.
    var dateTime = time.substring(0, 10)
    return when {
        this.isToday() -> {
            time.substring(11, 16)
        }
        this.isYesterday() -> {
            "昨天"
        }
        else -> {
            dateTime
        }
    }
}

@Throws(ParseException::class)
fun Long.formatShortTime(): String {
    val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this)
    return when {
        this.isToday() -> {
            time.substring(11, 16)
        }
        else -> {
            time.substring(0, 10)
        }
    }
}

@Throws(ParseException::class)
fun Long.formatLastOnline(): String = when {
    this.isToday() -> {
        val diff = System.currentTimeMillis() - this
        // Integer division, so 90 minutes gives 1 and anything from one hour up reads in whole
        // hours.
        val hours = diff / (60 * 60 * 1000)
        if (hours >= 1) {
            "${hours}小时前在线"
        } else {
            "${(diff / (60 * 1000)).let { if (it < 1) 1L else it }}分钟前在线"
        }
    }
    else -> {
        "上次在线 ${SimpleDateFormat("yyyy-MM-dd").format(this)}"
    }
}


@Throws(ParseException::class)
fun Long?.isToday(): Boolean {

    // A null receiver is never today.
    return if (this is Long) {
        val d1 = Date(this)
        val d2 = Date()
        val format = SimpleDateFormat("yyyy-MM-dd")
        format.format(d1) == format.format(d2)
    } else {
        false
    }
}

@Throws(ParseException::class)
fun Long?.isYesterday(): Boolean {
    if (this !is Long) {
        return false
    }
    val d1 = Date()
    val d2 = Date(this)
    // Subtracts the timestamp from midnight at the start of today. A result from 1 ms up to
    // exactly one day means the timestamp lies in the previous calendar day, midnight of yesterday
    // included and midnight of today excluded.
    val diff = SimpleDateFormat("yyyy-MM-dd").parse(SimpleDateFormat("yyyy-MM-dd").format(d1)).time - d2.time
    return 1 <= diff && 1 * 24 * 60 * 60 * 1000 >= diff
}

@Throws(ParseException::class)
fun String.dateToStamp(): Long {
    // Strings longer than 11 characters are parsed with the time of day; a 10-character date
    // string uses the date-only pattern.
    return (if (this.length > 11) SimpleDateFormat("yyyy-MM-dd HH:mm:ss") else SimpleDateFormat("yyyy-MM-dd"))
            .parse(this).time
}

inline fun countdown(countdown: Long = 10L, schedulers: Scheduler = AndroidSchedulers.mainThread(), crossinline onFinish: () -> Unit): Disposable {
    // Emits 1 through countdown one second apart, starting immediately, so onFinish runs about
    // countdown-1 seconds after subscribing (about 9 s for the default). With countdown 0 nothing
    // is emitted and onFinish never runs, and disposing the result cancels it.
    return Observable.intervalRange(1L, countdown, 0L, 1L, TimeUnit.SECONDS)
            .observeOn(schedulers)
            .subscribeBy(onNext = {
                if (it == countdown) onFinish()
            })
}

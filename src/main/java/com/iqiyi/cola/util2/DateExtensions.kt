/*
 * Date helpers for profile data. They parse yyyy-MM-dd strings and turn them into a Date, an age
 * in whole years or a zodiac sign name. Sign lookup uses two parallel 12-entry tables indexed by
 * month. The string-based helpers swallow parse failures and return fixed fallbacks instead of
 * throwing.
 */
package com.iqiyi.cola.util2

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

private val CONSTELLATION_NAMES = arrayOf(
    "水瓶座",
    "双鱼座",
    "牡羊座",
    "金牛座",
    "双子座",
    "巨蟹座",
    "狮子座",
    "处女座",
    "天秤座",
    "天蝎座",
    "射手座",
    "魔羯座"
)

/**
 * Day of the month on which each sign starts, with index 0 being January. A date earlier than its
 * month's entry belongs to the previous index.
 */
private val CONSTELLATION_DAYS = arrayOf(20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22)

fun Date.toConstellation(): String {
    val calendar = Calendar.getInstance(Locale.CHINA)
    calendar.time = this

    var month = calendar.get(Calendar.MONTH)
    val day = calendar.get(Calendar.DAY_OF_MONTH)
    // For example, Feb 10 gives month 1, and 10 < 19 moves it to index 0, the first name. Jan 5
    // gives 0, which becomes -1 here and wraps to 11, the last name.
    if (day < CONSTELLATION_DAYS[month]) {
        month--
    }
    if (month < 0) {
        month += 12
    }

    return CONSTELLATION_NAMES[month]
}

fun String.toAge(): Int {
    // Returned unchanged when the string does not parse as yyyy-MM-dd.
    var age = 18
    try {
        val userDate = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(this)
        val calendar = Calendar.getInstance(Locale.CHINA)
        val nowYear = calendar.get(Calendar.YEAR)
        val nowMonth = calendar.get(Calendar.MONTH)
        val nowDay = calendar.get(Calendar.DATE)

        calendar.time = userDate
        val birthYear = calendar.get(Calendar.YEAR)
        val birthMonth = calendar.get(Calendar.MONTH)
        val birthDay = calendar.get(Calendar.DATE)
        age = nowYear - birthYear

        // Subtracts a year when this year's birthday has not yet come, meaning an earlier month,
        // or the same month and an earlier day. For example, born 2000-06-15 and today 2024-06-14
        // gives 24 - 1 = 23.
        if (nowMonth <= birthMonth) {
            if (nowMonth == birthMonth && nowDay < birthDay) {
                age--
            } else if (nowMonth != birthMonth) {
                age--
            }
        }
    } catch (e: Exception) {
    }

    return age
}

/**
 * Unparseable input yields 2000-01-01 instead of throwing.
 */
fun String.toDate(): Date = try {
    SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(this)
} catch (e: Exception) {
    SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse("2000-01-01")
}

/**
 * Unparseable input yields the sign for the current date.
 */
fun String.toConstellation(): String = try {
    SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(this).toConstellation()
} catch (e: Exception) {
    Date().toConstellation()
}

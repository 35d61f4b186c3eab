package com.iqiyi.cola.passport.base

/**
 * coldId is mutable and part of equals/hashCode, so changing it alters equality.
 */
data class PassportInfo(val passportId: String, val authCookie: String, var coldId: String = "")

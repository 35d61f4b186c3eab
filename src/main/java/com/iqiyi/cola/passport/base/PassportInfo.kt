package com.iqiyi.cola.passport.base

/**
 * colaId is mutable and part of equals/hashCode, so changing it alters equality.
 */
data class PassportInfo(val passportId: String, val authCookie: String, var colaId: String = "")

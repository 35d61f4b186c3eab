/*
 * Exception that keeps an optional inner exception in internalEx rather than as its cause.
 */
package com.iqiyi.cola.passport.base

data class UnLoginException(val internalEx: Exception? = null) : Exception()

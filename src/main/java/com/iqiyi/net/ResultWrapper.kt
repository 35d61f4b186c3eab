package com.iqiyi.net

/**
 * What toResultWrapper emits: success with the data, or failure with the error, never an error
 * signal.
 */
class ResultWrapper<out T>(
    val success: Boolean,
    val data: T? = null,
    val error: Throwable? = null
) {
    fun isSuccess(): Boolean = success
}

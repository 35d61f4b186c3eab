/*
 * Holds a success flag with optional data and error, defaulting to failure with neither.
 */
package com.iqiyi.net

class Result<out T>(
    val success: Boolean = false,
    val data: T? = null,
    val error: Throwable? = null
)

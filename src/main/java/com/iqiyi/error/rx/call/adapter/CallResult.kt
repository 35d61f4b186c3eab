package com.iqiyi.error.rx.call.adapter

import retrofit2.Response

/**
 * Retrofit调用结果
 *
 * @see [Response]
 */
class CallResult<T> private constructor(
    private val response: Response<T>?,
    private val error: Throwable?
) {

    companion object {

        /**
         * Creates a [CallResult] containing an error.
         */
        fun <T> error(throwable: Throwable?): CallResult<T> {
            // A null throwable throws NullPointerException instead of building a result with
            // neither field set.
            return throwable?.let {
                CallResult<T>(null, it)
            } ?: throw NullPointerException("error == null")
        }

        /**
         * Creates a [CallResult] containing the Retrofit object out put from the call.
         */
        fun <T> success(response: Response<T>?): CallResult<T> {
            // A null response also throws, so every result holds exactly one of response or error.
            return response?.let {
                CallResult<T>(it, null)
            } ?: throw NullPointerException("response == null")
        }
    }
}

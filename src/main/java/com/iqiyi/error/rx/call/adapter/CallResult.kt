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

    /** The response received from executing the call, or null when the call failed. */
    fun response(): Response<T>? = response

    /** The error experienced while executing the call, or null when a response was received. */
    fun error(): Throwable? = error

    /** True when the call failed with an error instead of producing a response. */
    fun isError(): Boolean = error != null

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

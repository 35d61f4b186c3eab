/*
 * Carries an error code and message, the failing URL, optional error data and the cause. The
 * secondary constructors take both the code and the message from an ErrorCode.
 */
package com.iqiyi.net

open class ApiException(
    val httpUrl: String = "",
    val code: String = "COLA0000000",
    val errMessage: String = "请稍后再试",
    val errorData: String? = null,
    val originalError: Throwable? = null
) : Exception(errMessage) {
    constructor(httpUrl: String = "", error: ErrorCode = ErrorCode.retryLater, e: Throwable? = null)
            : this(
        httpUrl = httpUrl,
        code = error.code,
        errMessage = error.message,
        originalError = e
    )

    /**
     * Same as the constructor above, but it also keeps errorData.
     */
    constructor(httpUrl: String = "", error: ErrorCode = ErrorCode.retryLater, errorData: String?, e: Throwable? = null)
            : this(
        httpUrl = httpUrl,
        code = error.code,
        errMessage = error.message,
        errorData = errorData,
        originalError = e
    )
}

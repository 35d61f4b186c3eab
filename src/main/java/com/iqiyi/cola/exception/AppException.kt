/*
 * Open base exception with no message or fields, for other exceptions to extend.
 */
package com.iqiyi.cola.exception

open class AppException : Exception() {
}

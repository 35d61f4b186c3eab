/*
 * Exception with a fixed message, thrown when acquiring a badge fails.
 */
package com.iqiyi.cola.user

class AcquireBadgeException : Exception("acquire badge failed") {
}

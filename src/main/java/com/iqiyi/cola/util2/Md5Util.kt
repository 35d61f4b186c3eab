/*
 * Hashes the string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex digits.
 */
package com.iqiyi.cola.util2

import java.security.MessageDigest

object Md5Util {
    fun md5(input: String): String {
        return digest("MD5", input)
    }

    private fun digest(algorithm: String, input: String): String {
        val digest = MessageDigest.getInstance(algorithm)

        val bytes = digest.digest(input.toByteArray())
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // Writes the high nibble first, and the mask drops sign-extension bits. For example,
            // byte 0xAB appends 'a' and then 'b'.
            sb.append("0123456789abcdef"[b.toInt().shr(4) and 0x0f])
            sb.append("0123456789abcdef"[b.toInt() and 0x0f])
        }

        return sb.toString()
    }
}

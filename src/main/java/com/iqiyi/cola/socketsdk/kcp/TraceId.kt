package com.iqiyi.cola.socketsdk.kcp

import com.iqiyi.net.DeviceInfo

class TraceId(private val userId: Long) {
    companion object

    /**
     * Builds "<userId zero-padded to 11 digits>_<current millis>_<device id>",
     * or an empty string when the user id has more than 11 digits.
     */
    fun generateId(): String {
        if (userId.toString().length > 11) {
            return ""
        }
        var prefix = ""
        // Zero-pads to 11 digits. For example, userId 42 gets nine zeros and becomes
        // "00000000042".
        val times = 11 - userId.toString().length

        for (i in 1..times) {
            prefix += "0"
        }
        prefix += userId.toString()

        return prefix + "_" + System.currentTimeMillis().toString() + "_" + DeviceInfo.getBaseIqid()
    }
}

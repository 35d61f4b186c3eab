/*
 * Shared session state: a null sessionId makes channelActive send a full handshake.
 */
package com.iqiyi.cola.socketsdk.message

class SessionConfig {
    companion object {
        var sessionId: String? = null
        var expireTime: Long = -1
        var heartbeatInterval: Int = -1
    }
}

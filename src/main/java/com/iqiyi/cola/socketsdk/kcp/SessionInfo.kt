/*
 * Process-wide session state: cache key names plus sessionId, expireTime and heartbeatInterval,
 * where null or -1 means not yet set.
 */
package com.iqiyi.cola.socketsdk.kcp

/**
 * 会话信息
 *
 */
class SessionInfo {

    companion object {

        const val SESSION_ID = "session_id"
        const val EXPIRE_TIME = "expire_time"
        const val HEARTBEAT_INTERVAL = "heart_beat_interval"

        var sessionId: String? = null
        var expireTime: Long = -1L
        var heartbeatInterval: Int = -1
    }
}

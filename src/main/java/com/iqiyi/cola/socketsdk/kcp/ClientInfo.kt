/*
 * Holds process-wide client identity in a companion object and turns it into the BaseMsg.Msg that
 * each request embeds. Call setClientInfo before buildMsg. Until then the fields hold null and
 * clientKey holds 0.
 */
package com.iqiyi.cola.socketsdk.kcp

import com.iqiyi.cola.socketsdk.protobuf.BaseMsg
import com.iqiyi.net.DeviceInfo

/**
 * 客户端信息
 *
 */
class ClientInfo {

    companion object {

        var platform: String? = null
        var version: String? = null
        var netstat: String? = null
        var authCookie: String? = null
        var clientKey: Long = 0L

        fun setClientInfo(platform: String, version: String, netstat: String, authCookie: String, clientKey: Long) {
            this.platform = platform
            this.version = version
            this.netstat = netstat
            this.authCookie = authCookie
            this.clientKey = clientKey
        }

        /**
         * 构建通用的客户端信息
         */
        fun buildMsg(): BaseMsg.Msg {
            val builder = BaseMsg.Msg.newBuilder()
            builder.deviceId = DeviceInfo.getBaseIqid()
            builder.platform = platform
            builder.version = version
            // clientTime is read on each call, so every built message carries its own send time.
            // deviceId is fetched from DeviceInfo each time rather than stored here.
            builder.clientTime = System.currentTimeMillis()
            builder.netstat = netstat
            builder.authCookie = authCookie
            return builder.build()
        }
    }
}

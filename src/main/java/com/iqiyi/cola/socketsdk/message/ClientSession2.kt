/*
 * Holds one process-wide client session (platform, version, network state, auth cookie, uid) in a
 * companion object and builds the protobuf request messages that carry it. Callers store the
 * values first, usually in one setSession call, and then ask for messages. Each build call creates
 * a fresh BaseMsg header from the stored fields, and the switch-channel and game-sync builders
 * wrap that header in their own request. The uid is kept here but is not written into the header;
 * packet code reads it separately.
 */
package com.iqiyi.cola.socketsdk.message

import com.iqiyi.cola.socketsdk.protobuf.BaseMsg
import com.iqiyi.cola.socketsdk.protobuf.GameSyncReq
import com.iqiyi.cola.socketsdk.protobuf.SwitchChannelReq
import com.iqiyi.net.DeviceInfo

class ClientSession2 {
    companion object ClientSessionAccessor {
        /**
         * Every field starts null (uid at 0) and is shared by all callers in the process; nothing
         * here guards concurrent writes.
         */
        private var platform: String? = null
        private var version: String? = null
        private var netstat: String? = null
        private var authCookie: String? = null
        private var uid: Long = 0

        fun getPlatform(): String? {
            return platform
        }

        fun setPlatform(platform: String?) {
            ClientSession2.platform = platform
        }

        fun getVersion(): String? {
            return version
        }

        fun setVersion(version: String?) {
            ClientSession2.version = version
        }

        fun getNetstat(): String? {
            return netstat
        }

        fun setNetstat(netstat: String?) {
            ClientSession2.netstat = netstat
        }

        fun getAuthCookie(): String? {
            return authCookie
        }

        fun setAuthCookie(authCookie: String?) {
            ClientSession2.authCookie = authCookie
        }

        fun setUid(uid: Long) {
            ClientSession2.uid = uid
        }

        fun getUid(): Long {
            return uid
        }

        /**
         * Sets all five fields together, so the next header built reflects a complete session.
         * Call it before any build method.
         */
        fun setSession(platform: String, version: String, netstat: String, authCookie: String, uid: Long) {
            setPlatform(platform)
            setVersion(version)
            setNetstat(netstat)
            setAuthCookie(authCookie)
            setUid(uid)
        }

        /** Base header shared by every request, filled from the stored session values. */
        fun buildBaseMsg(): BaseMsg.Msg {
            // A new header is made on every call, so clientTime is the build moment: two messages
            // built a second apart carry times about 1000 ms apart. The device id comes from
            // DeviceInfo, not from stored state.
            return BaseMsg.Msg.newBuilder()
                    .setDeviceId(DeviceInfo.getBaseIqid())
                    .setPlatform(getPlatform())
                    .setVersion(getVersion())
                    .setClientTime(System.currentTimeMillis())
                    .setNetstat(getNetstat())
                    .setAuthCookie(getAuthCookie())
                    .build()
        }

        /**
         * Each switch request embeds its own freshly built header rather than a cached one.
         */
        fun buildSwitchChannelMsg(switchChannel: Int): SwitchChannelReq.Msg {
            return SwitchChannelReq.Msg.newBuilder()
                    .setBase(buildBaseMsg())
                    .setSwitchChannel(switchChannel)
                    .build()
        }

        fun buildGameSyncMsg(gameId: Int, content: String, roomId: Long, cmd: String): GameSyncReq.Msg {
            return GameSyncReq.Msg.newBuilder()
                    .setBase(buildBaseMsg())
                    .setGameId(gameId)
                    .setContent(content)
                    .setRoomId(roomId)
                    .setCmd(cmd)
                    .build()
        }
    }
}

package com.iqiyi.cola.socketsdk.kcp

import android.os.SystemClock
import com.iqiyi.cola.socketsdk.GameController
import com.iqiyi.cola.socketsdk.SequenceCounter
import com.iqiyi.cola.socketsdk.protobuf.BaseMsg
import com.iqiyi.cola.socketsdk.codec.Packet

/**
 * 构造 KCP 消息的帮助类
 *
 */
class MessageFactory {
    /**
     * All three builders follow the same steps. Each takes a fresh serialId from the shared
     * counter, records a timestamp under it in GameController.timestampCache, and sends
     * ClientInfo.clientKey as seqId.
     */
    companion object MessageFactoryCompanion {

        /**
         * 构建连接服务器请求
         *
         * @return 请求报文
         */
        fun createHandShake(): Packet {
            val clientMsg: BaseMsg.Msg = ClientInfo.buildMsg()
            // 消息数组
            val msg = clientMsg.toByteArray()
            // 消息体
            val packet = Packet(MessageID.HAND_SHAKE)
            // incrementAndGet gives each request its own serialId. KcpChannelHandler removes the
            // memoryMap entry when a reply carrying that serialId arrives, so an unanswered
            // request leaves its entry behind.
            val serialId = SequenceCounter.counter.incrementAndGet()
            packet.flags = serialId
            // 客户端记录请求时间戳
            GameController.timestampCache.put(serialId, SystemClock.elapsedRealtime())
            // SystemClock.elapsedRealtime is monotonic and keeps counting through deep sleep. It
            // is not affected by wall-clock changes.
            packet.seqId = ClientInfo.clientKey
            // 消息设置到消息体
            packet.data = msg
            return packet
        }

        /**
         * 构建心跳检测/侦听请求
         *
         * @return 请求报文
         */
        fun createHeartBeat(): Packet {
            val clientMsg: BaseMsg.Msg = ClientInfo.buildMsg()
            // 消息数组
            val msg = clientMsg.toByteArray()
            // 消息体
            val packet = Packet(MessageID.HEART_BEAT)
            // Unlike the handshake, the heartbeat carries the current sessionId as payload. That
            // value is null until a HAND_SHAKE reply has been handled.
            val serialId = SequenceCounter.counter.incrementAndGet()
            packet.flags = serialId
            // 客户端记录请求时间戳
            GameController.timestampCache.put(serialId, SystemClock.elapsedRealtime())
            packet.seqId = ClientInfo.clientKey
            // 当前 session id
            packet.payload = SessionInfo.sessionId
            // 消息设置到消息体
            packet.data = msg
            return packet
        }

        /**
         * 构建快速重建 session 连接请求
         *
         * @return 请求报文
         */
        fun createFastConnect(): Packet {
            val clientMsg: BaseMsg.Msg = ClientInfo.buildMsg()
            // 消息数组
            val msg = clientMsg.toByteArray()
            // 消息体
            val packet = Packet(MessageID.FAST_CONNECT)
            // channelActive sends this only when sessionId is non-null, so the payload names the
            // session to resume.
            val serialId = SequenceCounter.counter.incrementAndGet()
            packet.flags = serialId
            // 客户端记录请求时间戳
            GameController.timestampCache.put(serialId, SystemClock.elapsedRealtime())
            packet.seqId = ClientInfo.clientKey
            // 当前 session id
            packet.payload = SessionInfo.sessionId
            // 消息设置到消息体
            packet.data = msg
            return packet
        }
    }
}

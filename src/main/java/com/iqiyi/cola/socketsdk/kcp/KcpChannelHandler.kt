/*
 * Netty inbound handler that drives the KCP session lifecycle. On activation it sends a handshake
 * or a fast connect. On inactivation it stops the heartbeat and, unless a close was requested,
 * restarts KCP. On each read it dispatches by packet command. Handshake and fast-connect replies
 * store session data in SessionInfo and the session cache, set the shared connected flag and start
 * the heartbeat. Error codes either re-handshake or stop KCP. Replies remove the request timestamp
 * that MessageFactory cached under the same flags value, and game pushes go to
 * ConnectionController.gameSyncListener.
 */
package com.iqiyi.cola.socketsdk.kcp

import android.os.SystemClock
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.socketsdk.GameController
import com.iqiyi.cola.socketsdk.format.toPrettyString
import com.iqiyi.cola.socketsdk.protobuf.FastConnRes
import com.iqiyi.cola.socketsdk.protobuf.GameSyncRes
import com.iqiyi.cola.socketsdk.protobuf.HandShakeRes
import com.iqiyi.cola.socketsdk.protobuf.ResMsg
import com.iqiyi.cola.socketsdk.codec.Packet
import io.jpower.kcp.netty.UkcpChannel
import io.netty.channel.ChannelHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sharable lets one instance sit in several pipelines. If that happens, activeFlag and nettyClient
 * are shared among them.
 */
@ChannelHandler.Sharable
class KcpChannelHandler(
    private val nettyClient: NettyClient
) : ChannelInboundHandlerAdapter() {

    /**
     * connected lives in the companion, so every handler instance shares one value. It becomes
     * true only after a HAND_SHAKE or FAST_CONNECT reply. It becomes false on inactivation, on
     * RECONNECT and on error codes E00002 to E00005.
     */
    companion object KcpChannelHandlerCompanion {
        private var connected = false

        fun isConnected(): Boolean {
            return connected
        }

        fun setConnected(connected: Boolean) {
            this.connected = connected
        }
    }

    /**
     * activeFlag pairs activation with inactivation. The false-to-true swap stops reconnecting
     * once per activation. The true-to-false swap lets only one inactive event restart KCP, even
     * if several arrive.
     */
    @Volatile
    private var activeFlag: AtomicBoolean = AtomicBoolean(false)

    override fun channelActive(ctx: ChannelHandlerContext) {
        super.channelActive(ctx)

        // A successful activation resets the reconnect count to 0 and starts a new trace id.
        nettyClient.reconnectCount = 0
        nettyClient.traceIdGenerator.generateId()

        (ctx.channel() as UkcpChannel).conv(NettyClient.conv)

        Logger.debug("KCPServerChannelHandler", "channelActive")

        // reconnect active
        if (activeFlag.compareAndSet(false, true)) {
            nettyClient.stopReconnect()
        }
        // The handshake below is written through nettyClient.channel, which connect sets only once the connect
        // future is done (this callback may run first): take the channel here so the handshake is not dropped.
        nettyClient.channel = ctx.channel()
        // With no stored session id, a full handshake is sent. Otherwise a fast connect reuses the
        // id, which createFastConnect places in the packet payload.
        if ((SessionInfo.sessionId == null)) {
            // 握手
            nettyClient.connectionHandler.sendHandShake()
        } else {
            // 侦听
            nettyClient.connectionHandler.sendFastConnect()
        }
    }

    override fun exceptionCaught(context: ChannelHandlerContext?, e: Throwable?) {
        // super forwards the exception down the pipeline before it is logged here.
        super.exceptionCaught(context, e)
        Logger.errorWithThrowable("KCPServerChannelHandler", e?.message, e)
    }

    override fun channelInactive(ctx: ChannelHandlerContext) {
        super.channelInactive(ctx)

        Logger.debug("KCPServerChannelHandler", "channelInactive")
        // connected is cleared before the handler is notified and the heartbeat stops, so
        // isConnected reports false from this point.
        connected = false

        GameController.handler.sendEmptyMessage(3)

        // heartbeat stop
        nettyClient.stopHeartbeat()

        // closed set means the client closed the channel itself. The flag is reset and no
        // reconnect follows. Any other inactivation is treated as a drop.
        if (nettyClient.closed.get()) {
            nettyClient.closed.set(false)
        } else {
            if (activeFlag.compareAndSet(true, false)) { // 防止重复执行 reconnect
                // 停止已有的kcp client并触发断线重连
                GameController.stopKcp()
                // The old KCP client is stopped before a new one is started.
                GameController.startKcp()
            }
        }
    }

    override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
        val packet = (msg as Packet)
        // Any exception in a branch, such as a protobuf parse failure, is caught below and logged.
        // The packet is dropped and the channel stays open. Commands not listed fall through with
        // no action.
        try {
            when (packet.command) {
                // SUCCESS only clears the timestamp and logs. Its A00000 branch does nothing.
                MessageID.SUCCESS -> {
                    Logger.debug("KCPServerChannelHandler", "channelRead: MessageID.SUCCESS")
                    // 移除时间戳
                    GameController.timestampCache.remove(packet.flags)
                    val msg = ResMsg.Msg.parseFrom(packet.data)
                    Logger.debug("KCPServerChannelHandler", msg.toPrettyString())
                    when (msg.code) {
                        "A00000" -> {
                        }
                    }
                }

                MessageID.ERROR -> {
                    Logger.debug("KCPServerChannelHandler", "channelRead: MessageID.ERROR")
                    // 移除时间戳
                    GameController.timestampCache.remove(packet.flags)
                    val msg = ResMsg.Msg.parseFrom(packet.data)
                    Logger.debug("KCPServerChannelHandler", msg.toPrettyString())
                    // P00001 and E00001 take no action. E00002 to E00004 clear connected and send
                    // a new handshake on the same channel. E00005 runs sessionReadyCallback first
                    // and only then stops KCP.
                    when (msg.code) {
                        "P00001" -> { }
                        "E00001" -> { }
                        "E00002" -> {
                            connected = false
                            // 握手
                            nettyClient.connectionHandler.sendHandShake()
                        }
                        "E00003" -> {
                            connected = false
                            // 握手
                            nettyClient.connectionHandler.sendHandShake()
                        }
                        "E00004" -> {
                            connected = false
                            // 握手
                            nettyClient.connectionHandler.sendHandShake()
                        }
                        "E00005" -> {
                            connected = false
                            nettyClient.connectionHandler.sessionReadyCallback?.invoke()
                            // 停用 kcp 客户端
                            GameController.stopKcp()
                        }
                    }
                }

                MessageID.RECONNECT -> {
                    Logger.debug("KCPServerChannelHandler", "channelRead: MessageID.RECONNECT")
                    // 移除时间戳
                    GameController.timestampCache.remove(packet.flags)
                    connected = false
                    // 握手
                    nettyClient.connectionHandler.sendHandShake()
                }

                // This stops the timeout armed by sendHandShake. Retry settings come from the
                // reply. The session id comes from packet.payload, while the other values come
                // from the protobuf body. Each is written to both sessionCache and SessionInfo.
                MessageID.HAND_SHAKE -> {
                    Logger.debug("KCPServerChannelHandler", "channelRead: MessageID.HAND_SHAKE")
                    // 移除时间戳
                    GameController.timestampCache.remove(packet.flags)
                    nettyClient.stopHandshakeTimeout()
                    val msg = HandShakeRes.Msg.parseFrom(packet.data)
                    Logger.debug("KCPServerChannelHandler", msg.toString())
                    nettyClient.maxRetries = msg.kcpRetryNum
                    nettyClient.sendTimeout = msg.kcpRetryTimeMs
                    // 设置 session 缓存
                    nettyClient.sessionCache.put(SessionInfo.SESSION_ID, packet.payload)
                    nettyClient.sessionCache.put(SessionInfo.EXPIRE_TIME, msg.expireTime.toString())
                    nettyClient.sessionCache.put(SessionInfo.HEARTBEAT_INTERVAL, msg.heartbeatInterval.toString())
                    // 设置 session 内存
                    SessionInfo.sessionId = packet.payload
                    SessionInfo.expireTime = msg.expireTime
                    SessionInfo.heartbeatInterval = msg.heartbeatInterval
                    // 刷新心跳超时阈值及戳记超时阈值
                    NettyClient.heartbeatTimeout = msg.heartbeatOutTime.toLong()
                    NettyClient.timeoutThreshold = msg.msgOutTime.toLong()
                    // 状态设置为已连接
                    connected = true
                    GameController.handler.sendEmptyMessage(0)
                    // 心跳检测
                    nettyClient.startHeartbeat(msg.heartbeatInterval)
                }

                MessageID.HEART_BEAT -> {
                    Logger.debug("KCPServerChannelHandler", "channelRead: MessageID.HEART_BEAT")
                    // 移除时间戳
                    GameController.timestampCache.remove(packet.flags)
                    // A heartbeat reply only stops the timeout armed by sendHeartBeat.
                    nettyClient.stopHeartBeatTimeout()
                }

                // Unlike the handshake, this keeps the existing sessionId, expireTime and retry
                // settings. It refreshes only the heartbeat interval and the timeout thresholds.
                MessageID.FAST_CONNECT -> {
                    Logger.debug("KCPServerChannelHandler", "channelRead: MessageID.FAST_CONNECT")
                    // 移除时间戳
                    GameController.timestampCache.remove(packet.flags)
                    nettyClient.stopFastConnectTimeout()
                    val msg = FastConnRes.Msg.parseFrom(packet.data)
                    Logger.debug("KCPServerChannelHandler", msg.toString())
                    // 设置 session 缓存
                    nettyClient.sessionCache.put(SessionInfo.HEARTBEAT_INTERVAL, msg.heartbeatInterval.toString())
                    // 设置 session 内存
                    SessionInfo.heartbeatInterval = msg.heartbeatInterval
                    // 刷新心跳超时阈值及戳记超时阈值
                    NettyClient.heartbeatTimeout = msg.heartbeatOutTime.toLong()
                    NettyClient.timeoutThreshold = msg.msgOutTime.toLong()
                    // 状态设置为已连接
                    connected = true
                    GameController.handler.sendEmptyMessage(0)
                    // 心跳检测
                    nettyClient.startHeartbeat(SessionInfo.heartbeatInterval)
                }

                MessageID.GAME_SYNCHRONIZE -> {
                    Logger.debug("KCPServerChannelHandler", "channelRead: MessageID.GAME_SYNCHRONIZE")
                    val msg = GameSyncRes.Msg.parseFrom(packet.data)
                    // lastRecvTime is stamped for every game push, whether or not it answers a
                    // request.
                    NettyClient.lastRecvTime = System.currentTimeMillis()
                    // 创建游戏消息体
                    val postfix = if (packet.flags > 0) {
                        "." + (SystemClock.elapsedRealtime() - GameController.timestampCache.get(
                            packet.flags
                        )!!)
                    } else {
                        ""
                    }
                    // When flags is above 0, the elapsed time since the request stored under it
                    // is appended to cmd after a dot. For example, "move" with a difference
                    // of 120 becomes "move.120". Otherwise cmd is unchanged.
                    val gameSyncMsg = GameSyncMsg(
                        msg.gameId,
                        msg.content,
                        msg.cmd + postfix,
                        msg.roomId
                    )
                    nettyClient.connectionHandler.gameSyncListener?.invoke(gameSyncMsg)
                    Logger.debug("KCPServerChannelHandler", gameSyncMsg.toDebugString())
                    // 移除时间戳
                    GameController.timestampCache.remove(packet.flags)
                }
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable("KCPServerChannelHandler", e.message, e)
        }
    }
}

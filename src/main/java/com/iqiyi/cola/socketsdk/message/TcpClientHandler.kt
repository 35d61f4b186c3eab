/*
 * Netty inbound handler for the TCP game link. When a channel becomes active it sends a full
 * handshake, or a fast connect if a session id is already known. When the channel goes inactive it
 * stops the heartbeat and restarts TCP unless the client was stopped on purpose. Incoming Packets
 * are dispatched by command: handshake and fast-connect replies set channel mode, timeouts and
 * heartbeat and mark the link connected. Sync and notify packets go to the session listeners, and
 * error codes trigger a new handshake or a forced close.
 */
package com.iqiyi.cola.socketsdk.message

import android.os.SystemClock

import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.socketsdk.GameController
import com.iqiyi.cola.socketsdk.codec.Packet
import com.iqiyi.cola.socketsdk.format.toPrettyString
import com.iqiyi.cola.socketsdk.kcp.KcpChannelHandler
import com.iqiyi.cola.socketsdk.kcp.MessageID
import com.iqiyi.cola.socketsdk.protobuf.FastConnRes
import com.iqiyi.cola.socketsdk.protobuf.GameSyncRes
import com.iqiyi.cola.socketsdk.protobuf.HandShakeRes
import com.iqiyi.cola.socketsdk.protobuf.ResMsg

import io.netty.channel.ChannelHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sharable lets one instance sit in several pipelines, so activeFlag is then shared by all of
 * their channels.
 */
@ChannelHandler.Sharable
class TcpClientHandler(private val nettyClient: NettyClient) : ChannelInboundHandlerAdapter() {

    companion object {
        private const val TAG = "TCPServerChannelHandler"

        /**
         * Kept in the companion, so it is shared by every handler instance. It becomes true only
         * after a handshake or fast-connect reply, and false on inactivity, on E00002 to E00005,
         * and on RECONNECT.
         */
        private var connected: Boolean = false

        fun isConnected(): Boolean {
            return connected
        }
    }

    /**
     * Pairs activation with inactivation: channelActive flips it false to true and channelInactive
     * true to false, so each activation triggers at most one TCP restart.
     */
    @Volatile
    private var activeFlag = AtomicBoolean(false)

    override fun exceptionCaught(context: ChannelHandlerContext?, cause: Throwable?) {
        // The cause is passed down the pipeline before it is logged.
        super.exceptionCaught(context, cause)
        Logger.errorWithThrowable(TAG, cause?.message, cause)
    }

    override fun channelInactive(ctx: ChannelHandlerContext) {
        super.channelInactive(ctx)
        Logger.debug(TAG, "channelInactive")

        // Cleared and the heartbeat stopped before the restart decision, so no heartbeat runs
        // against the closed channel.
        connected = false
        nettyClient.stopHeartBeat()

        // When stopped is set the close was requested, so nothing restarts and the flag is reset
        // to false; a later unexpected drop will then restart again.
        if (!nettyClient.stopped.get()) {
            // Fails if the channel never became active or this drop was already handled, which
            // prevents a double restart.
            if (activeFlag.compareAndSet(true, false)) {
                GameController.stopTcp()
                GameController.startTcp()
            }
        } else {
            nettyClient.stopped.set(false)
        }

        // Both of these steps run on every inactivity, whichever branch was taken above.
        GameController.handler.sendEmptyMessage(2)
        KcpChannelHandler.setConnected(false)
    }

    override fun channelActive(ctx: ChannelHandlerContext) {
        super.channelActive(ctx)
        Logger.debug(TAG, "channelActive")

        // Only the first activation after an inactivity stops the reconnect loop.
        if (activeFlag.compareAndSet(false, true)) {
            nettyClient.stopReconnect()
        }

        // The handshake below is written through nettyClient.channel, which connect sets only once the connect
        // future is done (this callback may run first): take the channel here so the handshake is not dropped.
        nettyClient.channel = ctx.channel()
        // The session id is set by a handshake reply, so after one succeeds, later activations
        // send a fast connect reusing it instead.
        if (SessionConfig.sessionId == null)
            nettyClient.session.sendHandShake()
        else
            nettyClient.session.sendFastConnect()
    }

    override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
        // The cast sits outside the try, so a non-Packet message throws to Netty's exception path
        // and not to the catch below.
        val packet = msg as Packet
        // An exception from parsing or from a listener is logged by the catch and the packet is
        // dropped; the channel stays open.
        try {
            when (packet.command) {
                MessageID.HAND_SHAKE -> {
                    Logger.debug(TAG, "channelRead: MessageID.HAND_SHAKE")
                    // flags is the key of the request's send time in timestampCache; most reply
                    // branches remove that entry first.
                    GameController.timestampCache.remove(packet.flags)

                    // Cancels the handshake timeout before parsing, so a reply that then fails to
                    // parse still counts as answered.
                    nettyClient.stopHandShakeTimeout()
                    val msg = HandShakeRes.Msg.parseFrom(packet.data)
                    Logger.debug(TAG, msg.toString())

                    GameController.channelMode = msg.fixedChannel
                    Logger.debug(TAG, "fixedChannel: ${msg.fixedChannel}")
                    // Stored for later runs when configStore exists; with channel mode 1, KCP is
                    // shut down.
                    GameController.configStore?.putInt("fixed_channel", msg.fixedChannel)
                    if (msg.fixedChannel == 1) { //TCP
                        GameController.stopKcp()
                    }

                    // The session id comes from packet.payload, not from the protobuf body. It is
                    // both persisted and kept in SessionConfig, so the next channelActive takes
                    // the fast-connect path.
                    nettyClient.storage.saveString("session_id", packet.payload)
                    nettyClient.storage.saveString("expire_time", msg.expireTime.toString())
                    nettyClient.storage.saveString("heart_beat_interval", msg.heartbeatInterval.toString())

                    SessionConfig.sessionId = packet.payload
                    SessionConfig.expireTime = msg.expireTime
                    SessionConfig.heartbeatInterval = msg.heartbeatInterval
                    NettyClient.timeoutMillis = msg.heartbeatOutTime.toLong()
                    NettyClient.heartBeatTimeoutMillis = msg.msgOutTime.toLong()

                    // Set before the handler message and onConnected, so isConnected is already
                    // true inside those callbacks.
                    connected = true

                    GameController.handler.sendEmptyMessage(1)

                    nettyClient.startHeartBeat(msg.heartbeatInterval)

                    nettyClient.session.onConnected?.invoke()
                }

                // Mirrors the handshake branch but keeps the existing session id and expire time;
                // only the heartbeat interval and timeouts are refreshed.
                MessageID.FAST_CONNECT -> {
                    Logger.debug(TAG, "channelRead: MessageID.FAST_CONNECT")
                    GameController.timestampCache.remove(packet.flags)

                    nettyClient.stopFastConnectTimeout()
                    val msg = FastConnRes.Msg.parseFrom(packet.data)
                    Logger.debug(TAG, msg.toString())

                    GameController.channelMode = msg.fixedChannel
                    Logger.debug(TAG, "fixedChannel: ${msg.fixedChannel}")
                    GameController.configStore?.putInt("fixed_channel", msg.fixedChannel)
                    if (msg.fixedChannel == 1) { //TCP
                        GameController.stopKcp()
                    }

                    nettyClient.storage.saveString("heart_beat_interval", msg.heartbeatInterval.toString())

                    SessionConfig.heartbeatInterval = msg.heartbeatInterval
                    NettyClient.timeoutMillis = msg.heartbeatOutTime.toLong()
                    NettyClient.heartBeatTimeoutMillis = msg.msgOutTime.toLong()

                    connected = true

                    GameController.handler.sendEmptyMessage(1)

                    // SessionConfig.heartbeatInterval was just set from this reply, so this equals
                    // msg.heartbeatInterval.
                    nettyClient.startHeartBeat(SessionConfig.heartbeatInterval)

                    nettyClient.session.onConnected?.invoke()
                }

                MessageID.HEART_BEAT -> {
                    Logger.debug(TAG, "channelRead: MessageID.HEART_BEAT")
                    GameController.timestampCache.remove(packet.flags)
                    // A heartbeat reply only clears the pending heartbeat timeout.
                    nettyClient.stopHeartBeatTimeout()
                }

                MessageID.GAME_SYNCHRONIZE -> {
                    Logger.debug(TAG, "channelRead: MessageID.GAME_SYNCHRONIZE")
                    val resMsg = GameSyncRes.Msg.parseFrom(packet.data)
                    // Records the wall-clock time of the latest sync message in
                    // NettyClient.expireTime.
                    NettyClient.expireTime = System.currentTimeMillis()
                    val sb = StringBuilder(resMsg.cmd)
                    // Appends the round-trip time in ms when a request timestamp applies. For
                    // example, cmd "move" sent at 5000 and read at 5120 gives "move.120". If
                    // nothing is cached for flags, the cmd is passed on without a suffix.
                    if (packet.flags > 0 && !GameController.seenMessageIds.contains(resMsg.cmd)) {
                        // The cached value must be an elapsedRealtime reading, since it is
                        // subtracted from one.
                        GameController.timestampCache[packet.flags]?.let { sentAt ->
                            sb.append(".").append(SystemClock.elapsedRealtime() - sentAt)
                        }
                    }
                    // Listeners run inside channelRead while the session's monitor is held, so a
                    // slow listener delays reading further packets.
                    GameSyncMsg(resMsg.gameId, resMsg.content, sb.toString(), resMsg.roomId, msgId = packet.command).let { msg ->
                        synchronized(nettyClient.session) {
                            nettyClient.session.listeners.forEach {
                                it.invoke(msg)
                            }
                        }
                        Logger.debug(TAG, msg.toDebugString())
                    }
                    // Removed only after dispatch; if a listener throws, the catch skips this and
                    // the entry stays cached.
                    GameController.timestampCache.remove(packet.flags)
                }

                // Clears the request time and logs the response.
                MessageID.SUCCESS -> {
                    Logger.debug(TAG, "channelRead: MessageID.SUCCESS")
                    GameController.timestampCache.remove(packet.flags)
                    val resMsg = ResMsg.Msg.parseFrom(packet.data)
                    Logger.debug(TAG, resMsg.toPrettyString())
                    if ("A00000" == resMsg.code) {

                    }
                }

                // Error replies: E00002, E00003 and E00004 drop the connected flag and send a new
                // handshake on the same channel. E00005 ends the connection, and any other code is
                // only logged.
                MessageID.ERROR -> {
                    Logger.debug(TAG, "channelRead: MessageID.ERROR")
                    GameController.timestampCache.remove(packet.flags)
                    val resMsg = ResMsg.Msg.parseFrom(packet.data)
                    Logger.debug(TAG, resMsg.toPrettyString())
                    when (resMsg.code) {
                        "E00002" -> {
                            connected = false
                            nettyClient.session.sendHandShake()
                        }

                        "E00003" -> {
                            connected = false
                            nettyClient.session.sendHandShake()
                        }

                        "E00004" -> {
                            connected = false
                            nettyClient.session.sendHandShake()
                        }

                        "E00005" -> {
                            // The force-close callback runs before TCP is stopped.
                            connected = false
                            nettyClient.session.onForceClose?.invoke()
                            GameController.stopTcp()
                        }

                        // Recognised codes that need no handling here.
                        "E00001" -> {
                        }

                        "P00001" -> {
                        }
                    }
                }

                MessageID.RECONNECT -> {
                    Logger.debug(TAG, "channelRead: MessageID.RECONNECT")
                    GameController.timestampCache.remove(packet.flags)
                    // The server asks for a new session: the link is marked disconnected and a
                    // full handshake is sent on the open channel.
                    connected = false
                    nettyClient.session.sendHandShake()
                }

                40 -> {
                    Logger.debug(TAG, "channelRead: MessageID.SP_RECOVER")
                    // Unlike GAME_SYNCHRONIZE, the cmd is forwarded without a latency suffix and
                    // no cached time is removed.
                    val resMsg = GameSyncRes.Msg.parseFrom(packet.data)
                    GameSyncMsg(resMsg.gameId, resMsg.content, resMsg.cmd, resMsg.roomId, msgId = packet.command).let { msg ->
                        synchronized(nettyClient.session) {
                            nettyClient.session.listeners.forEach {
                                it.invoke(msg)
                            }
                        }
                        Logger.debug(TAG, msg.toDebugString())
                    }
                }

                1000 -> {
                    Logger.debug(TAG, "channelRead: MessageID.SYSTEM_NOTIFY")
                    // Same forwarding as command 40: no latency suffix and no cache removal.
                    val resMsg = GameSyncRes.Msg.parseFrom(packet.data)
                    GameSyncMsg(resMsg.gameId, resMsg.content, resMsg.cmd, resMsg.roomId, msgId = packet.command).let { msg ->
                        synchronized(nettyClient.session) {
                            nettyClient.session.listeners.forEach {
                                it.invoke(msg)
                            }
                        }
                        Logger.debug(TAG, msg.toDebugString())
                    }
                }

                5 -> {
                    Logger.debug(TAG, "channelRead: MessageID.SWITCH_CHANNEL")
                    // Only clears the cached request time.
                    GameController.timestampCache.remove(packet.flags)
                }

                50 -> {
                    Logger.debug(TAG, "channelRead: MessageID.ZERO_TIME_NOTIFY")
                    // Same forwarding as command 40, with the cmd passed through unchanged.
                    val resMsg = GameSyncRes.Msg.parseFrom(packet.data)
                    GameSyncMsg(resMsg.gameId, resMsg.content, resMsg.cmd, resMsg.roomId, msgId = packet.command).let { msg ->
                        synchronized(nettyClient.session) {
                            nettyClient.session.listeners.forEach {
                                it.invoke(msg)
                            }
                        }
                        Logger.debug(TAG, msg.toDebugString())
                    }
                }

                else -> {
                    Logger.debug(TAG, "channelRead: Unsupported MessageID = ${packet.command}")
                    // Any other command is still parsed as a GameSyncRes and forwarded; a body
                    // that fails to parse is logged by the catch and dropped.
                    val resMsg = GameSyncRes.Msg.parseFrom(packet.data)
                    GameSyncMsg(resMsg.gameId, resMsg.content, resMsg.cmd, resMsg.roomId, msgId = packet.command).let { msg ->
                        synchronized(nettyClient.session) {
                            nettyClient.session.listeners.forEach {
                                it.invoke(msg)
                            }
                        }
                        Logger.debug(TAG, msg.toDebugString())
                    }
                }
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, e.message, e)
        }
    }
}

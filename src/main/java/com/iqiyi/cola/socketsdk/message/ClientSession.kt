/*
 * Wraps a NettyClient with the protocol-level sends. Each control send (handshake, heartbeat, fast
 * connect) first queues a packet built by PacketFactory, then arms the matching timeout on the
 * client. That timeout fires unless the client's stop method for it is called first. The session
 * also holds the connection callbacks and a set of message listeners; adding and removing
 * listeners locks on the session.
 */
package com.iqiyi.cola.socketsdk.message

import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.GameSyncMsg

class ClientSession constructor(private val client: NettyClient) {

    /**
     * Keeps listeners in insertion order, and adding the same function reference twice leaves one
     * entry.
     */
    var listeners = LinkedHashSet<(msg: GameSyncMsg) -> Unit>()

    var onConnected: (() -> Unit)? = null
    var onDisconnected: (() -> Unit)? = null

    /** Called on server error E00005, when the session is closed for good (SSO kick). */
    var onForceClose: (() -> Unit)? = null

    /**
     * The packet only goes onto nettyExecutor here, while the timer starts at once; unless
     * stopHandShakeTimeout runs within timeoutMillis, the client restarts TCP through
     * GameController.
     */
    fun sendHandShake() {
        Logger.debug("TCPServerChannelHandler", "handShake")
        client.send(PacketFactory.createHandShake())
        client.startHandShakeTimeout()
    }

    fun sendHeartBeat() {
        Logger.debug("TCPServerChannelHandler", "heartBeat")
        client.send(PacketFactory.createHeartBeat())
        client.startHeartBeatTimeout()
    }

    /**
     * When this timeout fires it calls this method again, so fast connect is resent every
     * timeoutMillis until stopFastConnectTimeout is called.
     */
    fun sendFastConnect() {
        Logger.debug("TCPServerChannelHandler", "fastConnect")
        client.send(PacketFactory.createFastConnect())
        client.startFastConnectTimeout()
    }

    fun clearOnConnected() {
        onConnected = null
    }

    fun clearOnDisconnected() {
        onDisconnected = null
    }

    /**
     * 发送消息
     * @param msgId 消息id
     * @param content 消息内容
     * @param roomId 房间id
     */
    fun sendMessage(msgId: Int, gameId: Int, content: String, roomId: Long, cmd: String): Int {
        Logger.debug("TCPServerChannelHandler", "msgSent msgId = $msgId msg =  ${GameSyncMsg(gameId, content, cmd, roomId)}")
        val packet = PacketFactory.createMessage(msgId, gameId, content, roomId, cmd)
        client.send(packet)
        // Returns the flags of the built packet, not a send result; the write happens later on
        // nettyExecutor.
        return packet.flags
    }

    fun sendSwitchChannel(channelId: Int) {
        Logger.debug("TCPServerChannelHandler", "SEND_SWITCH_CHANNEL: $channelId")
        client.send(PacketFactory.createSwitchChannel(channelId))
    }

    /**
     * A null listener is ignored without taking the lock.
     */
    fun addListener(listener: ((msg: GameSyncMsg) -> Unit)?) {
        listener?.let {
            synchronized(this) {
                listeners.add(it)
            }
        }
    }

    fun removeListener(listener: ((msg: GameSyncMsg) -> Unit)) {
        synchronized(this) {
            listeners.remove(listener)
        }
    }
}

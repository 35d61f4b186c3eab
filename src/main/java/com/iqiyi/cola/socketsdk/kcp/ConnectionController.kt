/*
 * Sends the three session-control requests through NettyClient and holds the two callbacks that
 * KcpChannelHandler invokes. Each send method builds a packet with MessageFactory, writes it, then
 * arms the matching timeout on NettyClient. The channel handler stops that timeout when the
 * matching reply arrives. gameSyncListener receives pushed game messages, and sessionReadyCallback
 * runs on error code E00005.
 */
package com.iqiyi.cola.socketsdk.kcp

import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.GameSyncMsg

/**
 * Connection Controller
 *
 */
class ConnectionController(
    private val nettyClient: NettyClient
) {

    // 游戏服务器推送的回调
    var gameSyncListener: ((msg: GameSyncMsg) -> Unit)? = null
    // 收到 E00005 错误码时触发的回调
    var sessionReadyCallback: (() -> Unit)? = null

    /**
     * 发送握手消息
     */
    fun sendHandShake() {
        Logger.debug("KCPServerChannelHandler", "handShake")
        val packet = MessageFactory.createHandShake()
        nettyClient.send(packet)
        // The timeout is armed only after the write is issued. The HAND_SHAKE branch of
        // KcpChannelHandler.channelRead stops it.
        nettyClient.startHandshakeTimeout()
    }

    /**
     * 发送心跳消息
     */
    fun sendHeartBeat() {
        Logger.debug("KCPServerChannelHandler", "heartBeat")
        val packet = MessageFactory.createHeartBeat()
        nettyClient.send(packet)
        nettyClient.startHeartBeatTimeout()
    }

    /**
     * 发送重连消息
     */
    fun sendFastConnect() {
        Logger.debug("KCPServerChannelHandler", "fastConnect")
        val packet = MessageFactory.createFastConnect()
        nettyClient.send(packet)
        nettyClient.startFastConnectTimeout()
    }

    /**
     * 清理游戏服务器推送的回调
     */
    fun clearGameSyncListener() {
        gameSyncListener = null
    }

    /**
     * 清理会话回调引用
     */
    fun clearSessionReadyCallback() {
        sessionReadyCallback = null
    }
}

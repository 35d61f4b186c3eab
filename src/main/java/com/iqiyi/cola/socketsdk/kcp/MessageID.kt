package com.iqiyi.cola.socketsdk.kcp

/**
 * Packet commands of the game socket, the same numbers TcpClientHandler handles on TCP.
 */
object MessageID {
    const val HAND_SHAKE = 1
    const val HEART_BEAT = 2
    const val FAST_CONNECT = 3
    const val GAME_SYNCHRONIZE = 10
    const val ERROR = 100
    const val RECONNECT = 101
    const val SUCCESS = 200
}

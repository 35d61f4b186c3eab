/*
 * Owns one Netty TCP connection to host on port 2080, plus the RxJava timers around it. connect,
 * send and shutdown post their socket work to GameController.nettyExecutor, so writes and closes
 * run in submission order off the caller's thread. The timer start and stop methods run on the
 * caller's thread. Each start method disposes the previous timer of its kind, so at most one of
 * each kind is live. Handshake and heartbeat timeouts restart TCP through GameController, the
 * fast-connect timeout resends, and the reconnect timer calls connect every 2 seconds.
 */
package com.iqiyi.cola.socketsdk.message

import android.content.Context
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.socketsdk.GameController
import com.iqiyi.cola.socketsdk.codec.Packet
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelOption
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.nio.NioSocketChannel
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class NettyClient constructor(private val context: Context,
                              val host: String,
                              platform: String,
                              version: String,
                              netstat: String,
                              authCookie: String,
                              userId: Long) {
    /**
     * Set by shutdown and never cleared in this class.
     */
    val stopped = AtomicBoolean(false)
    /**
     * Lets connect skip a tick while an earlier attempt is still waiting, since the reconnect
     * timer fires every 2 s and an attempt can block for up to the 10 s connect timeout.
     */
    private var connecting = AtomicBoolean(false)
    var EVENT_LOOP_GROUP = NioEventLoopGroup()
    val bootstrap = Bootstrap()
    /**
     * The session is built with this client, so its sends and timeouts come back through send and
     * the start methods here.
     */
    var session = ClientSession(this)

    var storage: TcpPreferences

    var channel: Channel? = null
    private var heartBeatTimer: Disposable? = null
    private var reconnectTimer: Disposable? = null
    private var handShakeTimer: Disposable? = null
    private var fastConnectTimer: Disposable? = null
    private var heartBeatTimeoutTimer: Disposable? = null

    init {

        // 初始化服务器参数
        ClientSession2.setSession(platform, version, netstat, authCookie, userId)

        // Each channel this bootstrap opens gets its pipeline from PipelineInitializer, which
        // hands inbound packets to TcpClientHandler with this client.
        bootstrap.group(EVENT_LOOP_GROUP)
                .channel(NioSocketChannel::class.java)
                .handler(PipelineInitializer(this))
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
                .option(ChannelOption.TCP_NODELAY, true)

        storage = TcpPreferences(context)

        // Restores persisted session values. A missing key gives a null session id and -1 for the
        // expire time and heartbeat interval. A stored value that is not numeric makes toLong or
        // toInt throw from the constructor.
        SessionConfig.sessionId = storage.loadString("session_id")
        SessionConfig.expireTime = storage.loadString("expire_time")?.toLong() ?: -1L
        SessionConfig.heartbeatInterval = storage.loadString("heart_beat_interval")?.toInt() ?: -1

    }

    companion object {
        /**
         * Shared by all three one-shot timeouts, and kept in the companion, so it applies to every
         * NettyClient instance.
         */
        var timeoutMillis = 5000L
        /**
         * Read by the heartbeat timeout. Its default of -1 makes the time difference huge, so a
         * missed heartbeat reply restarts TCP.
         */
        var expireTime = -1L
        var heartBeatTimeoutMillis = 1000L
    }

    fun connect() {
        GameController.nettyExecutor.execute(Runnable {

            if (connecting.get()) {
                Logger.debug("TCPServerChannelHandler", "之前的重试未结束")
                return@Runnable
            }

            connecting.compareAndSet(false, true)

            // 之前的channel关闭掉
            channel?.closeFuture()
            channel?.close()

            // Blocks the nettyExecutor thread until the attempt ends, at most about the 10000 ms
            // CONNECT_TIMEOUT_MILLIS. Sends queued meanwhile wait behind it.
            val future = bootstrap.connect(host, 2080)
            future.awaitUninterruptibly()
            assert(future.isDone)
            // On cancel or failure, channel keeps its previous, just-closed value, so later sends
            // go to a closed channel until a connect succeeds.
            if (future.isCancelled) {
                // Connection attempt cancelled by user
            } else if (!future.isSuccess) {
                future.cause().printStackTrace()
            } else {
                // Connection established successfully
                channel = future.sync().channel()
            }

            // Clearing the flag lets the next reconnect tick try again.
            connecting.compareAndSet(true, false)
        })
    }

    fun send(content: Packet) {
        GameController.nettyExecutor.execute(Runnable {
            // With no channel yet, the packet is dropped without error.
            channel?.writeAndFlush(content)
        })
    }

    /**
     * stopped flips at once, and the timers are disposed on the caller's thread. The channel close
     * and event loop shutdown are queued behind any pending sends. After the group shuts down, a
     * later connect cannot use this bootstrap.
     */
    fun shutdown() {
        stopped.set(true)
        GameController.nettyExecutor.execute(Runnable {
            channel?.closeFuture()
            channel?.close()
            EVENT_LOOP_GROUP.shutdownGracefully()
        })

        heartBeatTimer?.dispose()
        reconnectTimer?.dispose()
        handShakeTimer?.dispose()
        fastConnectTimer?.dispose()
        heartBeatTimeoutTimer?.dispose()
    }

    fun startHeartBeat(interval: Int) {
        // interval is in seconds. A value of 0 or less returns before disposing, so an earlier
        // heartbeat timer keeps running.
        if (interval <= 0) {
            Logger.debug("TCPServerChannelHandler", "心跳间隔时间小于等于0")
            return
        }
        Logger.debug("TCPServerChannelHandler", "创建心跳：$interval")
        heartBeatTimer?.dispose()
        // The first beat fires after one full interval: with 30 the beats come at 30 s, 60 s, and
        // so on. Each beat also re-arms the heartbeat timeout.
        heartBeatTimer = Observable.interval(interval.toLong(), TimeUnit.SECONDS).subscribeBy(onError = {

        }) {
            session.sendHeartBeat()
        }
    }

    fun stopHeartBeat() {
        // Any heartbeat timeout already armed stays live.
        heartBeatTimer?.dispose()
    }

    fun startReconnect() {
        stopReconnect()
        Logger.debug("TCPServerChannelHandler", "startReconnect")
        reconnectTimer?.dispose()
        // Runs until stopReconnect or shutdown; a successful connect does not stop it here.
        reconnectTimer = Observable.interval(2L, TimeUnit.SECONDS).subscribeBy(onError = {

        }) {
            connect()
            Logger.debug("TCPServerChannelHandler", "reconnect")
        }
    }

    fun stopReconnect() {
        reconnectTimer?.dispose()
    }

    fun startHandShakeTimeout() {
        Logger.debug("TCPServerChannelHandler", "startHandShakeTimeOut")
        handShakeTimer?.dispose()
        // With the default 5000 ms, a handshake with no reply in 5 s makes GameController stop and
        // start TCP.
        handShakeTimer = Observable.timer(timeoutMillis, TimeUnit.MILLISECONDS).subscribeBy(onError = {

        }, onComplete = {
            GameController.stopTcp()
            GameController.startTcp()
        })
    }

    fun stopHandShakeTimeout() {
        Logger.debug("TCPServerChannelHandler", "stopHandShakeTimeOut")
        handShakeTimer?.dispose()
    }

    fun startFastConnectTimeout() {
        Logger.debug("TCPServerChannelHandler", "startFastConnectTimeOut")
        fastConnectTimer?.dispose()
        fastConnectTimer = Observable.timer(timeoutMillis, TimeUnit.MILLISECONDS).subscribeBy(onError = {

        }, onComplete = {
            session.sendFastConnect()
        })
    }

    fun stopFastConnectTimeout() {
        Logger.debug("TCPServerChannelHandler", "stopFastConnectTimeOut")
        fastConnectTimer?.dispose()
    }

    fun startHeartBeatTimeout() {
        Logger.debug("TCPServerChannelHandler", "startHeartBeatTimeOut")
        heartBeatTimeoutTimer?.dispose()
        heartBeatTimeoutTimer = Observable.timer(timeoutMillis, TimeUnit.MILLISECONDS).subscribeBy(onError = {

        }, onComplete = {
            if (Math.abs(System.currentTimeMillis() - expireTime) > heartBeatTimeoutMillis) {
                GameController.stopTcp()
                GameController.startTcp()
            } else {
                // 有一段时间都有讯息收到，长tcp未断，这次心跳无响应不处理
                Logger.debug("TCPServerChannelHandler", "有游戏通信，这次心跳无响应不处理")
            }
        })
    }

    fun stopHeartBeatTimeout() {
        Logger.debug("TCPServerChannelHandler", "stopHeartBeatTimeOut")
        heartBeatTimeoutTimer?.dispose()
    }
}

/*
 * Drives a KCP client over Netty. The init block configures the bootstrap, whose pipeline comes
 * from PipelineInitializer, and restores cached session values into SessionInfo. connect, send and
 * close pass their channel work to GameController.nettyExecutor. RxJava timers drive periodic
 * heartbeats, two-second reconnect attempts and three watchdogs of heartbeatTimeout each, for
 * handshake, fast connect and heartbeat replies. Each timer is held in its own Disposable field,
 * which is replaced on restart and disposed by its stop method or by close.
 */
package com.iqiyi.cola.socketsdk.kcp

import android.content.Context
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.socketsdk.GameController
import com.iqiyi.cola.socketsdk.codec.Packet
import io.jpower.kcp.netty.ChannelOptionHelper
import io.jpower.kcp.netty.UkcpChannelOption
import io.jpower.kcp.netty.UkcpClientChannel
import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import io.netty.channel.nio.NioEventLoopGroup
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

class NettyClient(private val context: Context,
                  val host: String,
                  platform: String,
                  version: String,
                  netstat: String,
                  authCookie: String,
                  userId: Long) {
    companion object {
        val conv = Integer.parseInt(System.getProperty("conv", "10"))

        //握手超时和心跳一样
        var heartbeatTimeout = 5000L
        /**
         * This is the largest gap, in milliseconds, between now and lastRecvTime that still counts
         * as live traffic when a heartbeat reply times out.
         */
        var timeoutThreshold = 1000L
        /**
         * Companion fields are shared by every NettyClient instance. A lastRecvTime of -1 makes
         * the heartbeat check see a huge gap.
         */
        var lastRecvTime = -1L
    }

    val eventLoopGroup: NioEventLoopGroup
    val bootstrap: Bootstrap
    val closed = AtomicBoolean(false)
    val connectionHandler: ConnectionController
    val sessionCache: KcpPreferences
    var channel: Channel? = null
    var reconnectCount = 0
    var maxRetries = 3
    var sendTimeout = 2000

    val traceIdGenerator = TraceId(userId)

    /**
     * Closes any current channel, then blocks the executor thread until a connect to port 2081
     * finishes. Only a successful connect replaces channel; a failure just prints its cause.
     */
    fun connect() {
        GameController.nettyExecutor.execute {
            if (channel != null) {
                channel!!.closeFuture()
            }
            if (channel != null) {
                channel!!.close()
            }

            val future = bootstrap.connect(host, 2081)

            future.awaitUninterruptibly()
            assert(future.isDone)
            if (future.isCancelled) {
                // Connection attempt cancelled
            } else if (!future.isSuccess) {
                future.cause().printStackTrace()
            } else {
                // Connection established
                channel = future.sync().channel()
            }
        }
    }

    /**
     * Runs on the executor. While channel is null the packet is dropped; otherwise the write
     * passes through PacketEncoder.
     */
    fun send(content: Packet) {
        GameController.nettyExecutor.execute {
            channel?.apply {
                writeAndFlush(content)
            }
        }
    }

    init {

        ClientInfo.setClientInfo(platform, version, netstat, authCookie, userId)

        eventLoopGroup = NioEventLoopGroup()
        bootstrap = Bootstrap()
        bootstrap.group(eventLoopGroup).channel(UkcpClientChannel::class.java).handler(PipelineInitializer(this))
        // Sets KCP nodelay mode with a 10 ms update interval, fast resend after 2 skipped acks and
        // the congestion window turned off. It also sets an MTU of 512 bytes, 128-segment send and
        // receive windows and a 10 ms minimum retransmission timeout.
        ChannelOptionHelper.nodelay(bootstrap, true, 10, 2, true)
            .option(UkcpChannelOption.UKCP_MTU, 512)
            .option(UkcpChannelOption.UKCP_SND_WND, 128)
            .option(UkcpChannelOption.UKCP_RCV_WND, 128)
            .option(UkcpChannelOption.UKCP_MIN_RTO, 10)
        connectionHandler = ConnectionController(this)
        sessionCache = KcpPreferences(context)
        // Restores the cached session. A missing expire time or heartbeat interval becomes -1, and
        // an interval of -1 makes startHeartbeat return without a timer.
        SessionInfo.sessionId = sessionCache.get("session_id")
        SessionInfo.expireTime = (sessionCache.get("expire_time"))?.toLong() ?: -1
        SessionInfo.heartbeatInterval = (sessionCache.get("heart_beat_interval"))?.toInt()
                ?: -1

    }

    private var heartbeatSubscription: Disposable? = null
    private var reconnectSubscription: Disposable? = null
    private var handshakeSubscription: Disposable? = null
    private var fastConnectSubscription: Disposable? = null
    /**
     * heartBeatSubscription, with a capital B, is the reply watchdog; heartbeatSubscription above
     * is the periodic sender.
     */
    private var heartBeatSubscription: Disposable? = null

    /**
     * The flag is set and the timers are disposed on the calling thread. Closing the channel and
     * shutting down the event loop run later on the executor.
     */
    fun close() {
        closed.set(true)
        GameController.nettyExecutor.execute {
            if (channel != null) {
                channel!!.closeFuture()
            }
            if (channel != null) {
                channel!!.close()
            }
            eventLoopGroup.shutdownGracefully()
        }
        heartbeatSubscription?.dispose()
        reconnectSubscription?.dispose()
        handshakeSubscription?.dispose()
        fastConnectSubscription?.dispose()
        heartBeatSubscription?.dispose()
    }

    fun startHeartbeat(interval: Int) {
        if (interval <= 0) {
            Logger.debug("KCPServerChannelHandler", "心跳间隔时间小于等于0")
            return
        }
        Logger.debug("KCPServerChannelHandler", "创建心跳：${interval}")

        heartbeatSubscription?.dispose()
        // Observable.interval first fires one full interval after subscribing. With an interval of
        // 5, the first heartbeat goes out after 5 s and then every 5 s, on RxJava's computation
        // scheduler.
        heartbeatSubscription = Observable.interval(interval.toLong(), TimeUnit.SECONDS)
            .subscribeBy(onNext = {
                connectionHandler.sendHeartBeat()
            }, onError = {
            })
    }

    fun stopHeartbeat() {
        heartbeatSubscription?.dispose()
    }

    /**
     * Each tick calls connect, which closes and replaces the channel. Ticks therefore keep
     * replacing even a working connection until stopReconnect runs.
     */
    fun startReconnect() {
        stopReconnect()
        Logger.debug("KCPServerChannelHandler", "startReconnect")
        reconnectSubscription?.dispose()
        // Calls connect every 2 seconds until stopReconnect or close disposes it.
        reconnectSubscription = Observable.interval(2, TimeUnit.SECONDS)
                .subscribeBy(onNext = {
                    connect()
                    Logger.debug("KCPServerChannelHandler", "reconnect")
                }, onError = {
                })
    }

    fun stopReconnect() {
        reconnectSubscription?.dispose()
    }

    /**
     * If stopHandshakeTimeout does not dispose this within heartbeatTimeout (5000 ms by default),
     * the whole KCP client is restarted through GameController.
     */
    fun startHandshakeTimeout() {
        Logger.debug("KCPServerChannelHandler", "startHandShakeTimeOut")
        handshakeSubscription?.dispose()
        handshakeSubscription = Observable.timer(heartbeatTimeout, TimeUnit.MILLISECONDS)
                .subscribeBy(onError = {
                }, onComplete = {
                    GameController.stopKcp()
                    GameController.startKcp()
                })
    }

    fun stopHandshakeTimeout() {
        Logger.debug("KCPServerChannelHandler", "stopHandShakeTimeOut")
        handshakeSubscription?.dispose()
    }

    /**
     * On expiry the fast-connect request is sent again instead of restarting, and no new timer is
     * started here.
     */
    fun startFastConnectTimeout() {
        Logger.debug("KCPServerChannelHandler", "startFastConnectTimeOut")
        fastConnectSubscription?.dispose()
        fastConnectSubscription = Observable.timer(heartbeatTimeout, TimeUnit.MILLISECONDS)
                .subscribeBy(onError = {
                }, onComplete = {
                    connectionHandler.sendFastConnect()
                })
    }

    fun stopFastConnectTimeout() {
        Logger.debug("KCPServerChannelHandler", "stopFastConnectTimeOut")
        fastConnectSubscription?.dispose()
    }

    /**
     * Example with timeoutThreshold at 1000: if the last receive was 400 ms ago, the missing reply
     * is ignored. If it was 1500 ms ago, or lastRecvTime is still -1, KCP is restarted. Because of
     * abs, a lastRecvTime ahead of the clock also counts as a gap.
     */
    fun startHeartBeatTimeout() {
        Logger.debug("KCPServerChannelHandler", "startHeartBeatTimeOut")
        heartBeatSubscription?.dispose()
        heartBeatSubscription = Observable.timer(heartbeatTimeout, TimeUnit.MILLISECONDS)
                .subscribeBy(onError = {
                }, onComplete = {
                    if (abs(System.currentTimeMillis() - lastRecvTime) > timeoutThreshold) {
                        GameController.stopKcp()
                        GameController.startKcp()
                    } else {
                        Logger.debug("KCPServerChannelHandler", "有游戏通信，这次心跳无响应不处理")
                    }
                })
    }

    fun stopHeartBeatTimeout() {
        Logger.debug("KCPServerChannelHandler", "stopHeartBeatTimeOut")
        heartBeatSubscription?.dispose()
    }

}

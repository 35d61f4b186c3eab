/*
 * Singleton that owns one KCP client and one TCP client for the game socket, plus the credentials
 * and callbacks used to build them. initialize stores those values and must run before startKcp or
 * startTcp, which dereference them with !!. ControllerHandler runs on its own HandlerThread and
 * turns posted message codes into channel choices, using the shared channelMode, activeChannel and
 * running flag. switchChannel sends each choice as a request over the TCP session.
 */
package com.iqiyi.cola.socketsdk

import android.annotation.SuppressLint
import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import android.util.LruCache
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.socketsdk.kcp.KcpChannelHandler
import com.iqiyi.cola.socketsdk.kcp.NettyClient
import com.iqiyi.cola.socketsdk.message.TcpClientHandler
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

@SuppressLint("StaticFieldLeak")
object GameController {
    private var appContext: Application? = null
    private var colaId: String? = null
    private var accessToken: String? = null
    private var syncListener: ((GameSyncMsg) -> Unit)? = null
    private var ssoErrorListener: (() -> Unit)? = null
    /**
     * Readable from outside but set only by initialize. ControllerHandler calls it with true after
     * MSG_NETTY_CONNECTED and with false after MSG_STOP_KCP.
     */
    var nettyStateListener: ((Boolean) -> Unit)? = null
        private set
    private var successCallback: (() -> Unit)? = null

    @SuppressLint("StaticFieldLeak")
    private var kcpController: NettyClient? = null

    @SuppressLint("StaticFieldLeak")
    private var tcpController: com.iqiyi.cola.socketsdk.message.NettyClient? = null

    private var nettyServer = "socket.game.example";
    /**
     * Cached pool whose threads are named "Netty-Controller 1", "Netty-Controller 2" and so on,
     * numbered from the counter's starting value of 1.
     */
    val nettyExecutor = Executors.newCachedThreadPool(object : ThreadFactory {
        private val counter = AtomicInteger(1)

        override fun newThread(r: Runnable?): Thread {
            return Thread(r, "Netty-Controller ${counter.getAndIncrement()}")
        }
    })

    @Volatile
    private var running: Boolean = false

    // Channel modes stored under "fixed_channel"; in TCP-only mode no KCP client is started
    private const val CHANNEL_AUTO = 0
    private const val CHANNEL_TCP_ONLY = 1

    // Channel ids passed to switchChannel
    private const val ROUTE_TCP = 1
    private const val ROUTE_KCP = 2

    /**
     * Values of Message.what that ControllerHandler.handleMessage acts on.
     */
    private const val MSG_START_WEB_SOCKET = 0
    private const val MSG_NETTY_CONNECTED = 1
    private const val MSG_STOP_KCP = 2
    private const val MSG_NOTIFY_START = 3

    var channelMode = CHANNEL_AUTO
    /**
     * -1 means no switch has been sent yet. Every handler branch compares against this value so
     * that the channel already chosen is not requested again.
     */
    var activeChannel = -1
        private set
    var configStore: NettyConfigStore? = null
        private set
    private val channelSubject = PublishSubject.create<Int>()
    private val controllerThread: HandlerThread
    val handler: ControllerHandler

    /**
     * Holds at most 50 entries and drops the least recently used one when full.
     */
    val timestampCache = LruCache<Int, Long>(50)
    /**
     * Unbounded, so entries stay until they are removed.
     */
    val seenMessageIds = HashSet<String>()

    init {
        // The thread is started before its looper is read, because a HandlerThread has no looper
        // until it runs.
        controllerThread = HandlerThread("Socket Controller").also {
            it.start()
        }
        handler = ControllerHandler(controllerThread.looper)
    }

    fun isRunning() = running

    /** The Application passed to initialize, or null before it. */
    internal fun application(): Application? = appContext

    fun setRunning(value: Boolean) {
        running = value
    }

    fun initialize(
        context: Application,
        colaId: String,
        accessToken: String,
        syncListener: ((GameSyncMsg) -> Unit)?,
        ssoErrorListener: (() -> Unit),
        nettyStateListener: ((Boolean) -> Unit),
        successCallback: (() -> Unit),
        nettyServer: String
    ) {
        this.appContext = context
        this.colaId = colaId
        this.accessToken = accessToken
        this.syncListener = syncListener
        this.ssoErrorListener = ssoErrorListener
        this.nettyStateListener = nettyStateListener
        this.successCallback = successCallback
        configStore = NettyConfigStore(context)
        // getInt returns 0 for a missing key, so with nothing stored the mode is CHANNEL_AUTO. Any
        // stored value other than 1 still starts KCP below.
        channelMode = configStore?.getInt("fixed_channel") ?: channelMode
        if (channelMode != CHANNEL_TCP_ONLY) {
            startKcp()
        }
        // Set before startTcp, which reads it. The KCP client is built with its own fixed host
        // instead.
        this.nettyServer = nettyServer
        startTcp()
    }

    /**
     * Returns -1 when there is no TCP session, for example before initialize or after stopTcp.
     * Otherwise it returns whatever the session's sendMessage returns.
     */
    fun sendMessage(msgId: Int, msg: GameSyncMsg): Int {
        val session = tcpController?.session
        return if (session != null) {
            session.sendMessage(
                msgId,
                msg.gameId,
                msg.content,
                msg.roomId,
                msg.cmd
            )
        } else {
            -1
        }
    }

    fun stopAll() {
        stopKcp()
        stopTcp()
    }

    fun startKcp() {
        // Builds a client only when none exists, so repeated calls do nothing. The !! operators
        // throw if initialize has not run, and toLong throws NumberFormatException for a
        // non-numeric colaId.
        if (kcpController == null) {
            Log.d("GameController", "init:KCP Netty Server socket.game.example")
            kcpController = NettyClient(
                appContext!!,
                "socket.game.example",
                "2",
                "0.1",
                "wifi",
                accessToken!!,
                colaId!!.toLong()
            )
            kcpController?.startReconnect()
            kcpController?.connectionHandler?.gameSyncListener = syncListener
            kcpController?.connectionHandler?.sessionReadyCallback = ssoErrorListener
        }
    }

    fun stopKcp() {
        kcpController?.connectionHandler?.clearGameSyncListener()
        kcpController?.connectionHandler?.clearSessionReadyCallback()
        kcpController?.close()
        // Clearing the reference lets a later startKcp build a fresh client.
        kcpController = null
    }

    fun startTcp() {
        Log.d("GameController", "startTcp :TCP Netty Server " + nettyServer)
        // Same guard as startKcp: an existing client is kept, and the same preconditions from
        // initialize apply.
        if (tcpController == null) {
            tcpController = com.iqiyi.cola.socketsdk.message.NettyClient(
                appContext!!,
                nettyServer,
                "2",
                "0.1",
                "wifi",
                accessToken!!,
                colaId!!.toLong()
            )
            tcpController?.startReconnect()
            tcpController?.session?.addListener(syncListener)
            tcpController?.session?.onConnected = successCallback
            tcpController?.session?.onForceClose = ssoErrorListener
        }
    }


    fun stopTcp() {
        // Only the listener passed to initialize is removed here.
        syncListener?.let {
            tcpController?.session?.removeListener(it)
        }
        tcpController?.session?.clearOnConnected()
        tcpController?.session?.clearOnDisconnected()
        tcpController?.session?.onForceClose = null
        tcpController?.shutdown()
        // Clearing the reference lets a later startTcp build a fresh client.
        tcpController = null
    }

    fun addSyncListener(listener: (GameSyncMsg) -> Unit) {
        // Acts only on the current session. With no TCP client the listener is dropped, and a
        // later startTcp does not add it back.
        tcpController?.session?.addListener(listener)
    }

    fun removeSyncListener(listener: (GameSyncMsg) -> Unit) {
        tcpController?.session?.removeListener(listener)
    }


    class ControllerHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // In auto mode this moves to KCP when TCP is connected and running is false. In
                // TCP-only mode it moves to TCP once TCP is connected.
                MSG_START_WEB_SOCKET -> {
                    when (channelMode) {
                        CHANNEL_AUTO -> {
                            if (TcpClientHandler.isConnected() && !isRunning() && activeChannel != ROUTE_KCP)
                                switchChannel(ROUTE_KCP)
                        }
                        CHANNEL_TCP_ONLY -> {
                            if (TcpClientHandler.isConnected() && activeChannel != ROUTE_TCP)
                                switchChannel(ROUTE_TCP)
                        }
                    }
                }

                MSG_NETTY_CONNECTED -> {
                    when (channelMode) {
                        // Example: with KCP connected, running false and activeChannel -1, this
                        // calls switchChannel(2). The same state with running true calls
                        // switchChannel(1). With KCP not connected, the result is
                        // switchChannel(1).
                        CHANNEL_AUTO -> {
                            if (!KcpChannelHandler.isConnected()) {
                                if (activeChannel != ROUTE_TCP) {
                                    switchChannel(ROUTE_TCP)
                                }
                            } else {
                                if (isRunning()) {
                                    if (activeChannel != ROUTE_TCP) {
                                        switchChannel(ROUTE_TCP)
                                    }
                                } else if (activeChannel != ROUTE_KCP) {
                                    switchChannel(ROUTE_KCP)
                                }
                            }
                        }
                        CHANNEL_TCP_ONLY -> {
                            if (activeChannel != ROUTE_TCP) {
                                switchChannel(ROUTE_TCP)
                            }

                        }
                    }
                    // Reported whichever channel was picked, including when channelMode matches
                    // neither branch.
                    nettyStateListener?.invoke(true)
                }

                MSG_STOP_KCP -> {
                    // Restarts reconnection only if a KCP client still exists, then reports the
                    // connection as down.
                    kcpController?.startReconnect()
                    nettyStateListener?.invoke(false)
                }

                // Falls back to TCP once TCP is connected. The handshake answer sets TCP-only mode
                // and stops KCP (which posts this) before it stores the session id, so a switch
                // sent before then would go out without a session and be lost.
                MSG_NOTIFY_START -> {
                    // Both modes apply the same rule here.
                    when (channelMode) {
                        CHANNEL_AUTO -> {
                            if (TcpClientHandler.isConnected() && activeChannel != ROUTE_TCP)
                                switchChannel(ROUTE_TCP)
                        }
                        CHANNEL_TCP_ONLY -> {
                            if (TcpClientHandler.isConnected() && activeChannel != ROUTE_TCP)
                                switchChannel(ROUTE_TCP)
                        }
                    }
                }
            }
        }

        companion object
    }

    /**
     * Always sends over the TCP session, even for ROUTE_KCP. With no session nothing is sent, yet
     * activeChannel and the subject still change, so later checks treat that channel as already
     * chosen.
     */
    private fun switchChannel(channel: Int) {
        val session = tcpController?.session
        session?.sendSwitchChannel(channel)
        activeChannel = channel
        channelSubject.onNext(channel)
    }
}

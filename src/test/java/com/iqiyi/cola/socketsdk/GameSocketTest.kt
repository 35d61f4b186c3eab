package com.iqiyi.cola.socketsdk

import android.app.Application
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.socketsdk.kcp.KcpChannelHandler
import com.iqiyi.cola.socketsdk.kcp.SessionInfo
import com.iqiyi.cola.socketsdk.message.SessionConfig
import com.iqiyi.cola.socketsdk.message.TcpClientHandler
import android.os.Looper
import com.iqiyi.cola.socketsdk.codec.Packet
import com.iqiyi.cola.socketsdk.codec.PacketDecoder
import com.iqiyi.cola.socketsdk.codec.PacketEncoder
import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import io.netty.channel.embedded.EmbeddedChannel
import io.netty.handler.codec.DelimiterBasedFrameDecoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.GameSocketServer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The game socket job: GameController.initialize connects to socket.game.example:2080 (the stand-in),
 * shakes hands, keeps the heartbeat the server asks for, carries game messages both ways and, after a
 * drop, reconnects with a fast connect on the session it already has.
 * The first connect of a run loads Netty into the test's sandbox, which takes several seconds on a busy
 * machine, so that wait is longer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameSocketTest {

    private val uid = 4242L
    private lateinit var server: GameSocketServer
    private val synced = CopyOnWriteArrayList<GameSyncMsg>()
    private val states = CopyOnWriteArrayList<Boolean>()
    private var connects = 0

    /** The server's handshake says whether the client stays on TCP (1) or may prefer KCP (0); its KCP side may run with either. */
    private fun start(fixedChannel: Int = 1, kcp: Boolean = fixedChannel == 0) {
        // A socket client another test class started in this JVM (GameController.init after a login) would keep its
        // connection: initialize starts no second one while it lives.
        GameController.stopAll()
        waitFor { !TcpClientHandler.isConnected() && !KcpChannelHandler.isConnected() }
        SessionConfig.sessionId = null
        SessionInfo.sessionId = null
        // GameController is one object for the whole run: the route an earlier case left must not count.
        GameController::class.java.getDeclaredField("activeChannel").apply { isAccessible = true }.setInt(null, -1)
        server = GameSocketServer(fixedChannel = fixedChannel, heartbeatIntervalSeconds = 1).start(2080)
        if (kcp) server.startKcp(2081)
        GameController.initialize(RuntimeEnvironment.getApplication(), uid.toString(), "open-id-1",
            { synced.add(it) }, {}, { states.add(it) }, { connects++ }, "socket.game.example")
    }

    @After
    fun stop() {
        GameController.stopAll()
        server.stop()
        // The next case starts only once this one's connections are down, so no late event of theirs moves its route.
        waitFor { !TcpClientHandler.isConnected() && !KcpChannelHandler.isConnected() }
    }

    private fun waitFor(timeoutMillis: Long = 15_000, what: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!what() && System.currentTimeMillis() < end) {
            // Connection events posted to the main thread run while the test waits.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(what())
    }

    @Test
    fun shakesHandsKeepsTheHeartbeatAndReconnectsAfterADrop() {
        start()
        waitFor(60_000) { TcpClientHandler.isConnected() && server.isConnected(uid) }
        assertEquals(1, server.handshakes.get())
        waitFor { connects == 1 }
        // The handshake told the client to stay on TCP, and the route was switched to it.
        waitFor { server.channelSwitches.contains(1) }
        waitFor { server.heartbeats.get() >= 2 }

        server.disconnect(uid)
        waitFor { states.contains(false) }
        waitFor { connects == 2 && server.isConnected(uid) }
        // The stored session is resumed, not a new handshake.
        assertEquals(1, server.handshakes.get())
        assertEquals(1, server.fastConnects.get())
        assertTrue(TcpClientHandler.isConnected())
    }

    @Test
    fun gameMessagesReachTheServerAndItsMessagesReachTheListener() {
        start()
        waitFor(60_000) { TcpClientHandler.isConnected() }
        GameController.setRunning(true)
        GameController.sendMessage(30, GameSyncMsg(7, "{\"seat\":1}", "IGTMStartGame", 99L))
        waitFor { server.received.isNotEmpty() }
        val sent = server.received[0]
        assertEquals(7, sent.gameId)
        assertEquals("IGTMStartGame", sent.cmd)
        assertEquals(99L, sent.roomId)
        assertEquals("{\"seat\":1}", sent.content)
        assertEquals("open-id-1", sent.base.authCookie)

        assertTrue(server.push(uid, "IGGameStartNotify", "{\"roomId\":99}", roomId = 99L, gameId = 7))
        waitFor { synced.isNotEmpty() }
        assertEquals("IGGameStartNotify", synced[0].cmd)
        assertEquals("{\"roomId\":99}", synced[0].content)
        assertEquals(99L, synced[0].roomId)
        GameController.setRunning(false)
    }

    @Test
    fun aClientKeptOnTcpGetsItsPushesThereWhileTheServersKcpSideRuns() {
        // The client starts its KCP side too, until the TCP handshake tells it to stay on TCP.
        start(kcp = true)
        waitFor(60_000) { server.channelSwitches.contains(1) }
        assertTrue(server.push(uid, "IGGameStartNotify", "", roomId = 99L, gameId = 7))
        waitFor { synced.any { it.cmd == "IGGameStartNotify" && it.roomId == 99L } }
    }

    @Test
    fun anIdleClientIsRoutedOverKcp() {
        start(fixedChannel = 0)
        waitFor(60_000) { TcpClientHandler.isConnected() && KcpChannelHandler.isConnected() }
        // Both channels shook hands; with no game running the route moves to KCP.
        waitFor { server.channelSwitches.contains(2) }
        assertEquals(2, server.handshakes.get())
        assertEquals(2, GameController.activeChannel)
    }

    @Test
    fun aFrameWithAnEmptyBodyLeavesTheNextFrameWhole() {
        // The codec alone, on Netty's in-memory channel; the stand-in is made only for stop() to find.
        server = GameSocketServer()
        val encoder = EmbeddedChannel(PacketEncoder())
        fun frame(command: Int, body: ByteArray) = encoder.also {
            it.writeOutbound(Packet(command).apply { payload = "s".padEnd(32, '0'); data = body })
        }.readOutbound<ByteBuf>()
        val client = EmbeddedChannel(
            DelimiterBasedFrameDecoder(10320, true, Unpooled.copiedBuffer("0x07".toByteArray())), PacketDecoder())
        client.writeInbound(frame(2, ByteArray(0)))
        client.writeInbound(frame(10, byteArrayOf(1, 2, 3)))
        val packet = client.readInbound<Packet>()
        assertEquals(10, packet.command)
        assertEquals(listOf<Byte>(1, 2, 3), packet.data!!.toList())
    }
}

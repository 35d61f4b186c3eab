/*
 * These tests drive ConferenceClient2 against a ConferenceServer started and stopped around each
 * test. The await helper turns each callback call into one blocking answer. The first test walks
 * auth, join, publish and leave, and checks the server's rooms and log after each step. The second
 * test has a viewer whose subscribe with options is refused and then subscribes plainly. The third
 * test shows that auth without a token fails.
 */
package com.intel.webrtc.conference

import android.app.Application
import com.intel.webrtc.base.Callback2
import com.intel.webrtc.base.ConferenceException
import com.intel.webrtc.base.LocalCameraStream
import com.intel.webrtc.base.RemoteStream2
import com.intel.webrtc.base.Stream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.ConferenceServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The MCU-lite client (ConferenceClient2) as the live show drives it: auth on the MCU URL with
 * {userName, token, expireTime}, join {userName, room}, publish the mic, leave.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class McuLiteTest {
    /**
     * JUnit creates a new instance for each test method, so each test starts with an empty server.
     */
    private val server = ConferenceServer()

    @Before
    fun start() {
        server.start()
    }

    @After
    fun stop() = server.stop()

    /**
     * Hands a fresh callback to call and returns its first answer, or null if nothing comes within
     * 10 s. A null success becomes "ok" because the queue refuses null. A failure is returned as
     * its ConferenceException instead of being thrown, so a test can assert that a call failed.
     */
    private fun <T> await(call: (Callback2<T>) -> Unit): Any? {
        val answers = LinkedBlockingQueue<Any>()
        call(object : Callback2<T> {
            override fun onSuccess(result: T) { answers.add(result ?: "ok") }
            override fun onFailure(e: ConferenceException) { answers.add(e) }
        })
        return answers.poll(10, TimeUnit.SECONDS)
    }

    @Test
    fun authJoinPublishLeave() {
        val client = ConferenceClient2(IceServerConfig())
        val url = "http://localhost:" + server.port()
        val auth = JSONObject().put("userName", "anchor_1").put("token", "client-token").put("expireTime", 3600)
        // An auth that succeeds answers with null, so it reads as "ok" here.
        assertEquals("ok", await<Void> { client.connectMcuLite(url, auth, it) })
        // The join object names the user and the room, and the answer must be a Participant with
        // that userName.
        val self = await<Participant> { client.join(JSONObject().put("userName", "anchor_1").put("room", "live-3"), it) }
        assertEquals("anchor_1", (self as Participant).name)

        assertEquals("ok", await<Void> { client.publish(LocalCameraStream(true, false, 0, 0), ConferencePublishOptions(), it) })
        // After publish answers, the server counts exactly one stream in live-3.
        assertEquals(1, server.streamsOf("live-3").size)

        assertEquals("ok", await<Void> { client.leave(it) })
        assertTrue(server.membersOf("live-3").isEmpty())
        // Leaving must empty the room. The server log must also hold a line ending in " auth
        // anchor_1", and the whole log is printed if it does not.
        assertTrue(server.log.toString(), server.log.any { it.endsWith(" auth anchor_1") })
    }

    @Test
    fun aPlainSubscribeAfterARefusedOneWithOptionsTakesTheStreamAsPublished() {
        val url = "http://localhost:" + server.port()
        val anchor = ConferenceClient2(IceServerConfig())
        // Only the anchor's publish answer is checked; auth and join are only waited on.
        await<Void> { anchor.connectMcuLite(url, JSONObject().put("userName", "anchor_1").put("token", "client-token").put("expireTime", 3600), it) }
        await<Participant> { anchor.join(JSONObject().put("userName", "anchor_1").put("room", "live-4"), it) }
        assertEquals("ok", await<Void> { anchor.publish(LocalCameraStream(true, false, 0, 0), ConferencePublishOptions(), it) })

        val viewer = ConferenceClient2(IceServerConfig())
        val added = LinkedBlockingQueue<RemoteStream2>()
        // Only onStreamAdded records anything: it queues each stream the viewer is told about.
        viewer.addListener(object : ConferenceClient2.ConferenceListener {
            override fun onStatusReported(id: String?, type: String?, status: String?, msg: String?) {}
            override fun onMessageReceived(from: String?, message: String?, isToAll: Boolean) {}
            override fun onUserJoined(user: Participant?, participants: MutableList<Participant>?) {}
            override fun onUserLeft(user: Participant?, participants: MutableList<Participant>?) {}
            override fun onStreamAdded(stream: RemoteStream2) { added.add(stream) }
            override fun onStreamRemoved(stream: RemoteStream2?) {}
            override fun onStreamError(stream: Stream?, e: ConferenceException?) {}
            override fun onStreamOnOff(stream: RemoteStream2?, action: String?) {}
            override fun onServerDisconnected() {}
        })
        await<Void> { viewer.connectMcuLite(url, JSONObject().put("userName", "viewer_1").put("token", "client-token").put("expireTime", 3600), it) }
        await<Participant> { viewer.join(JSONObject().put("userName", "viewer_1").put("room", "live-4"), it) }
        // The first stream added within 10 s is taken, which in room live-4 is the anchor's mic;
        // if none arrives it is null.
        val mic = added.poll(10, TimeUnit.SECONDS)

        val videoOnly = SubscribeOptions2().apply { isAudioEnabled = false }
        // Subscribing with audio disabled must come back as a failure, not as a stream.
        assertTrue(await<RemoteStream2> { viewer.subscribeWithOptions(mic, videoOnly, it) } is ConferenceException)
        // A plain subscribe on the same stream must then succeed and carry one audio track, the
        // stream as it was published.
        val media = await<RemoteStream2> { viewer.subscribe(mic, it) }
        assertTrue("subscribe must pass, got $media", media is RemoteStream2)
        assertEquals(1, (media as RemoteStream2).mediaStream.audioTracks.size)
    }

    @Test
    fun authWithoutTokenFails() {
        val client = ConferenceClient2(IceServerConfig())
        val answer = await<Void> {
            // The auth object holds only userName, with no token and no expireTime, so the answer
            // must be a ConferenceException.
            client.connectMcuLite("http://localhost:" + server.port(), JSONObject().put("userName", "anchor_1"), it)
        }
        assertTrue("auth must fail, got $answer", answer is ConferenceException)
    }
}

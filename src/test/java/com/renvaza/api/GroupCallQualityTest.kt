package com.renvaza.api

import android.app.Application
import android.content.Context
import android.os.Looper
import com.intel.webrtc.base.Callback2
import com.intel.webrtc.base.ConferenceException
import com.intel.webrtc.base.LocalCameraStream
import com.intel.webrtc.conference.ConferenceClient
import com.intel.webrtc.conference.ConferencePublishOptions
import com.intel.webrtc.conference.IceServerConfig
import com.intel.webrtc.conference.Participant
import com.iqiyi.cola.rtc.RtcClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.webrtc.PeerConnection
import standin.ConferenceServer
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The group call tells its extra listener the call quality from the stats it polls once the mic is published:
 * good while the room's mixed audio arrives whole, bad once the network loses a third of it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupCallQualityTest {
    private val server = ConferenceServer()
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server.start()
        server.startTokenService(3001)
        server.mixRoom("room-4")
    }

    @After
    fun stop() {
        PeerConnection.networkLossPercent = 0
        server.stop()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what; server saw ${server.log}")
    }

    private fun <T> await(call: (Callback2<T>) -> Unit) {
        val answers = LinkedBlockingQueue<Any>()
        call(object : Callback2<T> {
            override fun onSuccess(result: T) { answers.add("ok") }
            override fun onFailure(e: ConferenceException) { answers.add(e) }
        })
        assertEquals("ok", answers.poll(10, TimeUnit.SECONDS))
    }

    @Test
    fun qualityDropIsReported() {
        // the other member speaks in the room
        val other = ConferenceClient(IceServerConfig())
        await<Participant> { other.join(server.tokenFor("room-4", "cola_8"), it) }
        await<Void> { other.publish(LocalCameraStream(true, false, 0, 0), ConferencePublishOptions(), it) }

        RtcClient(app).configure("cola_7", "client-token", "server-token", System.currentTimeMillis() + 3600_000)
        val manager = RTCGroupCallManager(app, null, RTCGroupOptions().apply {
            myId = "cola_7"
            isAudioOnly = true
            roomId = "room-4"
        })
        manager.registerBaseListener(Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(RTCGroupCallManager.BaseListener::class.java)) { _, m, args ->
            if (m.name == "onGroupCallUsingMobileData") (args[1] as UserCallback?)?.onAccept(false)
            null
        } as RTCGroupCallManager.BaseListener)
        val quality = CopyOnWriteArrayList<Int>()
        manager.registerExtraListener(Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(RTCGroupCallManager.ExtraListener::class.java)) { _, m, args ->
            if (m.name == "onQualityUpdate") quality.add(args[0] as Int)
            null
        } as RTCGroupCallManager.ExtraListener)
        manager.join()
        waitFor("good quality reported") { quality.contains(0) }

        PeerConnection.networkLossPercent = 30
        waitFor("the drop reported") { quality.lastOrNull() == 3 }

        manager.hangup()
        manager.destroy()
        await<Void> { other.leave(it) }
    }
}

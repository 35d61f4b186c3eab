/*
 * Puts a second member who publishes into a mixed room, joins the room as an audio-only group call
 * and watches the quality values sent to the extra listener: 0 while nothing is lost, then 3 once
 * the peer connections are set to lose 30% of packets. The base listener declines mobile data when
 * asked, and clearLoss resets the static loss after each test.
 */
package com.renvaza.api

import android.app.Application
import android.content.Context
import com.intel.webrtc.base.LocalCameraStream
import com.intel.webrtc.conference.ConferenceClient
import com.intel.webrtc.conference.ConferencePublishOptions
import com.intel.webrtc.conference.IceServerConfig
import com.intel.webrtc.conference.Participant
import com.iqiyi.cola.rtc.RtcClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.webrtc.PeerConnection
import standin.StandInConference
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The group call tells its extra listener the call quality from the stats it polls once the mic is published:
 * good while the room's mixed audio arrives whole, bad once the network loses a third of it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupCallQualityTest {
    @get:Rule
    val conference = StandInConference()
    private val server get() = conference.server
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun mixRoom() {
        server.mixRoom("room-4")
    }

    @After
    fun clearLoss() {
        // networkLossPercent is static, so without this reset a failed test would leave 30% loss
        // for the next one.
        PeerConnection.networkLossPercent = 0
    }

    @Test
    fun qualityDropIsReported() {
        // the other member speaks in the room
        val other = ConferenceClient(IceServerConfig())
        conference.await<Participant> { other.join(server.tokenFor("room-4", "cola_8"), it) }
        conference.await<Void> { other.publish(LocalCameraStream(true, false, 0, 0), ConferencePublishOptions(), it) }

        // Credentials for cola_7 expire 3,600,000 ms, one hour, after now, so they stay valid
        // through the test.
        RtcClient(app).configure("cola_7", "client-token", "server-token", System.currentTimeMillis() + 3600_000)
        val manager = RTCGroupCallManager(app, null, RTCGroupOptions().apply {
            myId = "cola_7"
            isAudioOnly = true
            roomId = "room-4"
        })
        // Dynamic proxy: every method returns null, and onGroupCallUsingMobileData is answered by
        // calling onAccept(false) on the callback passed as its second argument.
        manager.registerBaseListener(Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(RTCGroupCallManager.BaseListener::class.java)) { _, m, args ->
            if (m.name == "onGroupCallUsingMobileData") (args[1] as UserCallback?)?.onAccept(false)
            null
        } as RTCGroupCallManager.BaseListener)
        val quality = CopyOnWriteArrayList<Int>()
        // Records the first argument of each onQualityUpdate in arrival order; a
        // CopyOnWriteArrayList because waitFor reads it while updates may arrive on another
        // thread.
        manager.registerExtraListener(Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(RTCGroupCallManager.ExtraListener::class.java)) { _, m, args ->
            if (m.name == "onQualityUpdate") quality.add(args[0] as Int)
            null
        } as RTCGroupCallManager.ExtraListener)
        manager.join()
        conference.waitFor("good quality reported") { quality.contains(0) }

        PeerConnection.networkLossPercent = 30
        // Waits for the latest value to be 3, not just any entry, so the report must follow the
        // loss set above.
        conference.waitFor("the drop reported") { quality.lastOrNull() == 3 }

        manager.hangup()
        manager.destroy()
        conference.await<Void> { other.leave(it) }
    }
}

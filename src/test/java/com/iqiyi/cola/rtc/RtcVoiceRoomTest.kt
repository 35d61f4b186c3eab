package com.iqiyi.cola.rtc

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInConference

/**
 * A competition room's voice chat: RtcClient configures the RTC SDK, joins the room (token from the MCU's
 * HTTP side, then the conference server) and publishes the microphone there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RtcVoiceRoomTest {
    @get:Rule
    val conference = StandInConference()
    private val server get() = conference.server

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what; server saw ${server.log}")
    }

    @Test
    fun joinsAndLeavesTheVoiceRoom() {
        val client = RtcClient.getInstance(RuntimeEnvironment.getApplication())
        client.configure("cola_1", "client-token", "server-token", System.currentTimeMillis() + 3600_000)

        client.joinRoom("cola_1", "room-9", object : VadCallback {
            override fun onVadEvent(uid: String, isVad: Boolean) {}
        })
        waitFor("the user in the room") { server.membersOf("room-9").any { it.user == "cola_1" } }
        assertTrue(server.log.contains("createToken room-9 cola_1"))
        // Joined, the microphone stream is published to the room.
        waitFor("the mic published") { server.log.any { it.endsWith(" publish") } }
        assertEquals(1, server.membersOf("room-9").size)
        client.leaveRoom()
    }
}

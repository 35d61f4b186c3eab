/*
 * Puts another participant in room-9 with a plain ConferenceClient and checks what the app's RTC
 * layer reports. Voice activity comes through the VadCallback passed to RtcClient.joinRoom, mic
 * muting through the AudioManager, and joins and leaves through an RTCGroupCallManager listener.
 * The conference rule's server issues tokens, lists members, keeps a log and can inject voice
 * levels. Its await turns a callback into a blocking step, and waitFor polls a condition. Each
 * test ends by leaving the room from the app and from the clients it joined.
 */
package com.iqiyi.cola.rtc

import android.app.Application
import android.content.Context
import android.media.AudioManager
import com.intel.webrtc.base.LocalCameraStream
import com.intel.webrtc.conference.ConferenceClient
import com.intel.webrtc.conference.ConferencePublishOptions
import com.intel.webrtc.conference.IceServerConfig
import com.intel.webrtc.conference.Participant
import com.renvaza.api.RTCGroupCallManager
import com.renvaza.api.RTCGroupOptions
import com.renvaza.api.UserCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInConference
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The voice room with another member in it: the other phone is a plain conference client on the stand-in MCU;
 * this app joins through RtcClient / RTCGroupCallManager as the competition room does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RtcVoiceRoomMembersTest {
    @get:Rule
    val conference = StandInConference()
    private val server get() = conference.server
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** Another member's phone: joins the room and, if asked, publishes its mic. */
    private fun otherMember(user: String, publish: Boolean): ConferenceClient {
        val other = ConferenceClient(IceServerConfig())
        conference.await<Participant> { other.join(server.tokenFor("room-9", user), it) }
        if (publish) {
            conference.await<Void> { other.publish(LocalCameraStream(true, false, 0, 0), ConferencePublishOptions(), it) }
        }
        return other
    }

    /**
     * Tokens are set to expire an hour ahead (3600_000 ms) before joinRoom is called with the same
     * uid.
     */
    private fun joinedApp(uid: String, vad: VadCallback): RtcClient {
        val client = RtcClient(app)
        client.configure(uid, "client-token", "server-token", System.currentTimeMillis() + 3600_000)
        client.joinRoom(uid, "room-9", vad)
        return client
    }

    @Test
    fun reportsWhoInTheRoomSpeaks() {
        val other = otherMember("cola_42", publish = true)

        val vad = CopyOnWriteArrayList<String>()
        val client = joinedApp("cola_1", object : VadCallback {
            override fun onVadEvent(uid: String, isVad: Boolean) { vad.add("$uid:$isVad") }
        })
        // Voice levels are injected only once the server lists cola_1 in the room.
        conference.waitFor("the app in the room") { server.membersOf("room-9").any { it.user == "cola_1" } }

        // The MCU hears the other member, then silence; the app reports it without the "cola_" prefix.
        server.voiceActivity("room-9", mapOf("cola_42" to 7))
        conference.waitFor("speaking reported") { vad.contains("42:true") }
        server.voiceActivity("room-9", mapOf("cola_42" to 0))
        conference.waitFor("silence reported") { vad.contains("42:false") }
        // The list must hold exactly these two events in order, so a repeated report or one about
        // another uid fails the test.
        assertEquals(listOf("42:true", "42:false"), vad.toList())

        client.leaveRoom()
        conference.await<Void> { other.leave(it) }
    }

    @Test
    fun mutingTheMicMutesAndUnmutingUnmutes() {
        val client = joinedApp("cola_3", object : VadCallback {
            override fun onVadEvent(uid: String, isVad: Boolean) {}
        })
        // Muting is tried only after a publish shows in the server log.
        conference.waitFor("the mic published") { server.log.any { it.endsWith(" publish") } }
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // The mute state is read right after each call with no wait, so setMicMuted must apply it
        // to the AudioManager before returning.
        client.setMicMuted(true)
        assertTrue("mic muted", audio.isMicrophoneMute)
        client.setMicMuted(false)
        assertFalse("mic open again", audio.isMicrophoneMute)
        client.leaveRoom()
    }

    @Test
    fun groupCallReportsMembersJoiningLeavingAndRejoining() {
        // configure runs on a fresh RtcClient before the manager is built; the client itself is
        // not kept.
        RtcClient(app).configure("cola_5", "client-token", "server-token", System.currentTimeMillis() + 3600_000)
        val events = CopyOnWriteArrayList<String>()
        // A dynamic proxy takes every BaseListener call here and returns null for each one.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RTCGroupCallManager.BaseListener::class.java)) { _, m, args ->
            // The prompt on mobile data is answered as RtcManager answers it.
            if (m.name == "onGroupCallUsingMobileData") (args[1] as UserCallback?)?.onAccept(false)
            if (m.name.startsWith("onGroupCallUser") || m.name == "onRoomConnected" || m.name == "onRoomEmpty") {
                // When args is null or empty, the entry is the bare method name, as in the
                // expected "onRoomConnected". Otherwise the first argument is appended, e.g.
                // "onGroupCallUserJoined cola_6".
                events.add(m.name + (args?.firstOrNull()?.let { " $it" } ?: ""))
            }
            null
        } as RTCGroupCallManager.BaseListener
        // The room as RtcManager.connect sets it up.
        val options = RTCGroupOptions().apply {
            myId = "cola_5"
            isAudioOnly = true
            roomId = "room-9"
            enableAutoReconnect = true
        }
        val manager = RTCGroupCallManager(app, null, options)
        manager.registerBaseListener(listener)
        manager.join()
        conference.waitFor("the room connected") { events.contains("onRoomConnected") }

        val other = otherMember("cola_6", publish = false)
        conference.waitFor("the join reported") { events.contains("onGroupCallUserJoined cola_6") }
        conference.await<Void> { other.leave(it) }
        // With the only other member gone, the manager must report the room empty.
        conference.waitFor("the room reported empty") { events.contains("onRoomEmpty") }
        val again = otherMember("cola_6", publish = false)
        // Counting to two waits for the second join rather than seeing the first one again.
        conference.waitFor("the rejoin reported") { events.count { it == "onGroupCallUserJoined cola_6" } == 2 }
        assertEquals(listOf("onRoomConnected", "onGroupCallUserJoined cola_6", "onGroupCallUserLeft cola_6",
            "onRoomEmpty", "onGroupCallUserJoined cola_6"), events.toList())

        // The app hangs up and destroys the manager before the rejoined member leaves.
        manager.hangup()
        manager.destroy()
        conference.await<Void> { again.leave(it) }
    }
}

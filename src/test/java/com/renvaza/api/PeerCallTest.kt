/*
 * Runs a real RTCPeerCallManager for alice against a SIP peer that the test plays itself through
 * PeerCallServer, then checks the order of listener callbacks and what reaches bob. Each phone is
 * a SipChannelInterface handed out by server.phone(). Alice's phone is wrapped in an
 * RTCSignalChannel that is bound, opened and logged in before the manager is built on it. Bob's
 * listener reassembles the offer and sends back an SDP answer. waitFor pumps the Robolectric main
 * looper so callbacks posted there run, and the server is started before and stopped after each
 * test.
 */
package com.renvaza.api

import android.app.Application
import android.content.Context
import android.os.Looper
import com.renvaza.common.sip.SipAccount
import com.renvaza.common.sip.SipChannelInterface
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.PeerCallServer
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A 1:1 audio call between two phones through RTCPeerCallManager: each phone's RTCSignalChannel is bound to its
 * SIP stack on the stand-in SIP server; alice invites, bob's phone rings and he answers, the SDP goes over SIP
 * messages until the call is connected, and alice hangs up.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PeerCallTest {
    private val server = PeerCallServer()
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.stop()

    /**
     * Polls for up to 15 seconds, idling the main looper on each pass so posted callbacks reach
     * the listeners before the condition is checked; the 20 ms sleep lets other threads make
     * progress between checks.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        // The server's relay log goes into the failure message, so a timeout shows which SIP
        // messages did get through.
        throw AssertionError("timed out waiting for $what; server relayed ${server.log}")
    }

    private fun phone(uid: String): RTCSignalChannel {
        val channel = RTCSignalChannel(app)
        // The channel is bound to a fresh phone from the server, then opened and logged in with
        // the uid as both ids; the expiry is now plus 3600_000 ms, which is one hour.
        channel.bindChannelInterface(server.phone())
        channel.open()
        channel.login(uid, uid, "token-$uid", "server-token", System.currentTimeMillis() + 3600_000, "dev-$uid")
        return channel
    }

    /** What a call screen's listener hears; the mobile-data prompt is accepted. */
    private fun <T> recorder(type: Class<T>, events: MutableList<String>): T =
        type.cast(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(type)) { _, m, args ->
            if (m.name == "onPeerCallUsingMobileData") (args[0] as UserCallback).onAccept(false)
            else if (m.name.startsWith("onPeer")) events.add(m.name)
            // The proxy returns null for every method, so only void listener methods are handled.
            // onPeerCallUsingMobileData is answered through its UserCallback with onAccept(false)
            // instead of being recorded, so it never appears in events.
            null
        })

    /**
     * The other phone: its SIP stack on the stand-in server, played here (the SDK keeps one peer connection per
     * process, so a second RTCPeerCallManager cannot run in this JVM). It answers the offer with an SDP answer.
     */
    private fun otherPhone(uid: String, heard: MutableList<String>): SipChannelInterface {
        val phone = server.phone()
        // Offer fragments are keyed by sdpIndex in a sorted map, so joining the values restores
        // the SDP in index order even if pieces arrive out of order; a repeated index overwrites
        // and is not counted twice.
        val offer = sortedMapOf<Int, String>()
        phone.setSipEventListener(Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(SipChannelInterface.SipEventListener::class.java)) { _, m, args ->
            when (m.name) {
                "onReceivePeerCallInvite", "onReceivePeerCallHangup" -> heard.add(m.name + " " + args[0])
                "onReceiveMessage" -> {
                    val msg = JSONObject(args[2] as String)
                    if (msg.optString("type") == "offer") {
                        offer[msg.optInt("sdpIndex")] = msg.getString("sdp")
                        // The answer goes out once the number of distinct fragments equals
                        // sdpPackNumber, which is taken as 1 when absent. For example, with
                        // sdpPackNumber 3 and indexes 0, 1 and 2, the third message triggers it;
                        // the answer carries the reassembled offer SDP back.
                        if (offer.size == msg.optInt("sdpPackNumber", 1)) {
                            val sdp = offer.values.joinToString("")
                            // The reply goes to args[0], the same first argument that names alice
                            // in the invite and hang-up callbacks.
                            phone.sendMessage(args[0] as String,
                                JSONObject().put("type", "answer").put("sdp", sdp).toString(), false, "", "")
                        }
                    }
                }
            }
            null
        } as SipChannelInterface.SipEventListener)
        // Logging in after the listener is set means events arriving right after login already
        // find it.
        phone.login(SipAccount().apply { setUid(uid); setNickname(uid) })
        return phone
    }

    @Test
    fun callIsAnsweredConnectedAndHungUp() {
        // RTCConfig is a process-wide singleton, so each test sets alice's uid itself.
        RTCConfig.getInstance().setUid("alice")
        // CopyOnWriteArrayList lets callbacks add entries from other threads while waitFor reads
        // the list.
        val bobHeard = CopyOnWriteArrayList<String>()
        // Bob is set up and logged in before alice's phone and the call exist, so he is on the
        // server when the invite arrives.
        val bob = otherPhone("bob", bobHeard)
        val channel = phone("alice")
        val events = CopyOnWriteArrayList<String>()
        val call = RTCPeerCallManager(app, channel, RTCPeerOptions().apply {
            myId = "alice"
            peerId = "bob"
            useVideo = false
        })
        call.registerBaseListener(recorder(RTCPeerCallManager.BaseListener::class.java, events))

        // Ringing counts only when both sides show it: bob's invite callback naming alice and
        // alice's onPeerCallRinging.
        assertTrue(call.invite())
        waitFor("bob's phone ringing") { bobHeard.contains("onReceivePeerCallInvite alice") && events.contains("onPeerCallRinging") }
        // Bob answers from his SIP side with answer(false, ""), which moves alice's manager to
        // accepted; the offer and answer then travel as MESSAGEs.
        assertTrue(bob.answer(false, ""))
        waitFor("the call connected") { events.contains("onPeerCallConnected") }
        // The list must match exactly, so an extra onPeer callback or a different order fails the
        // test.
        assertEquals(listOf("onPeerCallRinging", "onPeerCallAccepted", "onPeerCallConnected"), events.toList())
        assertTrue(server.log.toString(), server.log.contains("MESSAGE alice->bob offer"))

        // bye must reach bob as a hang-up naming alice; destroy and close then release the call
        // and the channel before the server stops.
        call.bye()
        waitFor("bob hears the hang-up") { bobHeard.contains("onReceivePeerCallHangup alice") }
        call.destroy()
        channel.close()
    }

    @Test
    fun callWithACodecPreferenceNotLedByItsPriorityStillRings() {
        RTCConfig.getInstance().setUid("alice")
        val bobHeard = CopyOnWriteArrayList<String>()
        otherPhone("bob", bobHeard)
        val channel = phone("alice")
        // The codec preference bob's phone gave names its codec where the priority belongs.
        val call = RTCPeerCallManager(app, channel, RTCPeerOptions().apply {
            myId = "alice"
            peerId = "bob"
            useVideo = false
            peerCodecPref = "H264-1"
        })
        call.registerBaseListener(recorder(RTCPeerCallManager.BaseListener::class.java, CopyOnWriteArrayList()))

        // Only bob's ringing is awaited here, and the recorded events are thrown away, so the test
        // asks only that invite succeeds and the invite is delivered.
        assertTrue(call.invite())
        waitFor("bob's phone ringing") { bobHeard.contains("onReceivePeerCallInvite alice") }
        call.destroy()
        channel.close()
    }
}

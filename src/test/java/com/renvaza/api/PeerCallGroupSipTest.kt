package com.renvaza.api

import android.app.Application
import android.content.Context
import android.os.Looper
import com.renvaza.bean.AudioDevice
import org.junit.After
import org.junit.Assert.assertFalse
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
 * A 1:1 call held in a room over SIP through RTCPeerCallGroupSipManager, alice's phone bound to its SIP stack on the
 * stand-in SIP server: the call screen switches the speaker with Bluetooth turned off.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PeerCallGroupSipTest {
    private val server = PeerCallServer()
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.stop()

    @Test
    fun speakerSwitchedWithBluetoothOffOffersNoBluetooth() {
        RTCConfig.getInstance().setUid("alice")
        val channel = RTCSignalChannel(app)
        channel.bindChannelInterface(server.phone())
        channel.open()
        channel.login("alice", "alice", "token-alice", "server-token", System.currentTimeMillis() + 3600_000, "dev-alice")
        val call = RTCPeerCallGroupSipManager(app, channel, RTCPeerCallGroupSipOptions().apply {
            myId = "alice"
            peerId = "bob"
            roomId = "room-1"
            callId = "call-1"
            useVideo = false
        })
        val offered = CopyOnWriteArrayList<Set<*>>()
        call.registerListener(Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(RTCPeerCallGroupSipManager.Listener::class.java)) { _, m, args ->
            if (m.name == "onAudioDeviceChanged") offered.add(args[0] as Set<*>)
            null
        } as RTCPeerCallGroupSipManager.Listener)

        // The devices on offer are reported as the device is picked, before Bluetooth is switched: the second
        // switch reports what the first left.
        call.setSpeakerphoneOn(false, true)
        call.setSpeakerphoneOn(true, true)
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(offered.toString(), offered.last().contains(AudioDevice.BLUETOOTH))
        call.destroy()
        channel.close()
    }
}

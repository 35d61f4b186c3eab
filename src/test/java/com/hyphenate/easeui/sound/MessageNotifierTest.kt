/*
 * The test opens a chat screen under Robolectric and delivers the same custom message three times
 * through the app's global local broadcast. After each delivery it reads the shadow of the system
 * Vibrator. The first delivery is at 2 s on the clock and must vibrate with a fixed pattern. The
 * second comes 500 ms later and must stay quiet. The third comes 2 s after that, with the ringer
 * silenced, and must also stay quiet. Order matters: EaseUI is started before the activity is
 * built, and the activity is resumed before any message arrives.
 */
package com.hyphenate.easeui.sound

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import android.os.Vibrator
import android.support.v4.content.LocalBroadcastManager
import com.hyphenate.easeui.EaseUI
import com.iqiyi.cola.base.sendGlobalNotification
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.models.User
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * An incoming message the app re-broadcasts while in the foreground (here a friend request accepted) reaches the
 * screen in front, which vibrates and sounds through EaseUI's MessageNotifier; nothing again within a second,
 * nothing in silent mode.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class, instrumentedPackages = ["com.hyphenate.easeui.sound"])
class MessageNotifierTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun incomingMessageVibratesOncePerSecondAndNotWhenSilent() {
        // This id matches the colaId of currentUserInfo below and the "to" field of the message
        // built in receive().
        EaseUI.getInstance().init(app, "5678904")
        // setup() runs create, start and resume, so this chat screen is the resumed activity when
        // the messages arrive; its chatRoomId 880012 is the room named in the message.
        Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtras(Bundle().apply {
            putParcelable("currentUserInfo", User(colaId = "5678904", nickName = "Me"))
            putString("chatRoomId", "880012")
            putInt("chatType", 0)
            putParcelable("userInfoOpp", User(colaId = "7654326", nickName = "Ann"))
        })).setup()
        // The shadow is taken once; later calls on the same system Vibrator, cancel included, show
        // up in its isVibrating and pattern.
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // The notifier's package is instrumented so its wall clock is Robolectric's, which starts near 0 where a
        // phone's is years past it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))

        // Nothing has been notified yet and the clock is at 2 s, so the one-second gap cannot hold
        // this delivery back.
        receive()
        assertTrue(vibrator.isVibrating)
        // In Android's vibrate-pattern form this reads: wait 0 ms, vibrate 180 ms, pause 80 ms,
        // vibrate 120 ms.
        assertArrayEquals(longArrayOf(0, 180, 80, 120), vibrator.pattern)

        (app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).cancel()
        // cancel() above cleared isVibrating, so only a new vibration can set it; 500 ms since the
        // first one is under a second, so this delivery must not vibrate.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500))
        receive()
        assertFalse(vibrator.isVibrating)

        // The first vibration is now 2.5 s back, past the one-second gap, so only the silent
        // ringer mode set next can keep the third delivery quiet.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode = AudioManager.RINGER_MODE_SILENT
        receive()
        assertFalse(vibrator.isVibrating)
    }

    /**
     * Builds a message from the peer of the open chat to this account and sends it under the key
     * "general_message". It then idles the main looper, so the broadcast receivers and the
     * notifier run before the caller asserts anything.
     */
    private fun receive() {
        val message = """{"itype":"custom","from":7654326,"to":5678904,"chatRoomId":880012,"msgId":1,"nickName":"Ann",""" +
                """"msgContent":{"businessType":4,"msg":"我们已经是好友了"}}"""
        LocalBroadcastManager.getInstance(app).sendGlobalNotification(Bundle().apply { putString("general_message", message) })
        shadowOf(Looper.getMainLooper()).idle()
    }
}

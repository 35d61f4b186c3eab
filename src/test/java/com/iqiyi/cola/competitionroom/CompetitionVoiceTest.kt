package com.iqiyi.cola.competitionroom

import android.Manifest
import android.os.Looper
import android.widget.TextView
import com.iqiyi.cola.main.data.SelectedIndexHolder
import android.view.View
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.game.GameActivity
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.Screen
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.rtc.RtcClient
import com.iqiyi.cola.supercompetition.jumpFromType
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import standin.GameRoutes
import standin.GameSocketServer

/**
 * A competition room's voice after an SMS sign-in from the launcher: the competition home's start seats the player,
 * the room asks for the mic (its tip allowed, the grant told to the server: /v1/user/authChange) and joins its voice
 * room on the conference stand-in as cola_<the passport account>, the mic published
 * (audio only);
 * the mic button mutes and unmutes it and tells the room server (CptMcuStateReq); the MCU hearing the player lights
 * their seat. The game's voice commands go through GameController: its mic button, relayed to the room, mutes the
 * same way; its voice link off leaves the voice room and on joins it again; its stop leaves it. A flower sent from a
 * seat, paid in the sender's gold, shows on the receiving seat: the player's on the rival's another phone seats, the
 * rival's on the player's own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class CompetitionVoiceTest {

    @get:Rule
    val user = LauncherUser()

    private fun micMuted(): Boolean = Class.forName("org.webrtc.voiceengine.WebRtcAudioRecord")
        .getDeclaredField("microphoneMute").apply { isAccessible = true }.getBoolean(null)

    @Test
    fun aSeatedPlayersVoiceIsInTheRoomAndTheMicTurnsOffAndOn() {
        val app = RuntimeEnvironment.getApplication() as QYGameApp
        val socket = user.servers.gameSocket
        val conference = user.servers.conference
        GameRoutes().install(user.servers.https).publishGame(72, "Hunt", "1", 3, 0, mapOf("main.js" to "hunt"))
        socket.cptGameIds = listOf(72)
        val main = user.signIn("13900139401")
        val uid = user.passport.accountsByPhone["86:13900139401"]!!.uid
        val me = app.loginSource.getCurrentUser()!!.colaId.toLong()
        // The room server knows the player by the same passport account; the entry fee is paid in gold.
        socket.cptPlayers[me] = GameSocketServer.CptPlayer(me, "hunter", uid.toLong())
        user.servers.lottery.player(app.loginSource.getCurrentUser()!!.authCookie).goldNum = 100

        main.jumpFromType(5)
        val home = user.open(main, CompetitionHomeActivity::class.java).get()
        waitFor("the gold on the home") { Screen.texts(home).contains("100") }
        home.findViewById<View>(R.id.bt_game).performClick()
        waitFor("the room opened") { shadowOf(home).peekNextStartedActivity() != null }
        val room = user.open(home, CompetitionRoomWaitActivity::class.java).get()
        // The room asks for the mic: the tip's button tapped and Android's prompt allowed (the host's part); the
        // server keeps the grant.
        val tip = "ColaRequestPerMissionDialogfragment"
        waitFor("the mic permission tip") { room.supportFragmentManager.findFragmentByTag(tip)?.view != null }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        room.supportFragmentManager.findFragmentByTag(tip)!!.view!!.findViewById<View>(R.id.allow).performClick()
        waitFor("the mic granted on the server") { user.servers.https.permissions["$me"]?.get("1") == 1 }
        waitFor("the seat") { socket.cptRoomOf(me) != null }
        val cpt = socket.cptRoomOf(me)!!
        val voice = "cpt_${cpt.cptRoomId}"
        waitFor("the mic published in the voice room") { conference.streamsOf(voice).any { it.audio } }
        assertEquals("audio only", listOf(false), conference.streamsOf(voice).map { it.video })
        assertEquals(listOf("cola_$uid"), conference.membersOf(voice).map { it.user })

        val mic = room.findViewById<View>(R.id.voice_mic_status)
        mic.performClick()
        waitFor("the mic off") { cpt.mcuStates[me] == 2 && micMuted() }
        mic.performClick()
        waitFor("the mic on") { cpt.mcuStates[me] == 1 && !micMuted() }

        conference.voiceActivity(voice, mapOf("cola_$uid" to 7))
        val speaking = room.findViewById<View>(R.id.user_one).findViewById<View>(R.id.room_back_voice)
        waitFor("the seat speaking") { speaking.visibility == View.VISIBLE }

        // The game's mic button, relayed by the main process to the room.
        GameActivity.sendToNative(10, "{\"cmd\":\"CMD_SENT_TO_MAIN_OPEN_MIC\",\"content\":\"false\"}")
        waitFor("the game's mic off") { cpt.mcuStates[me] == 2 && micMuted() }
        // The game's voice link off leaves the voice room and on joins it again; its stop leaves it.
        GameActivity.sendToNative(10, "{\"cmd\":\"MIC_LINK_STATE_CHANGED\",\"content\":\"true\"}")
        waitFor("the voice link off") { RtcClient.left && conference.membersOf(voice).isEmpty() }
        GameActivity.sendToNative(10, "{\"cmd\":\"MIC_LINK_STATE_CHANGED\",\"content\":\"false\"}")
        waitFor("the voice link on") { !RtcClient.left && conference.membersOf(voice).map { it.user } == listOf("cola_$uid") }
        GameActivity.sendToNative(10, "{\"cmd\":\"STOP_MIC_LINK\"}")
        waitFor("the voice room left") { conference.membersOf(voice).isEmpty() }
    }

    @Test
    fun aFlowerFromASeatReachesTheOtherSeat() {
        val app = RuntimeEnvironment.getApplication() as QYGameApp
        val socket = user.servers.gameSocket
        user.servers.games.publishGame(72, "Hunt", "1", 3, 0, mapOf("main.js" to "hunt"))
        socket.cptGameIds = listOf(72)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val main = user.signIn("13900139402")
        val me = app.loginSource.getCurrentUser()!!
        // The room server knows the player and the rival another phone seats; the server keeps their gold.
        socket.cptPlayers[me.colaId.toLong()] = GameSocketServer.CptPlayer(me.colaId.toLong(), "hunter", user.passport.accountsByPhone["86:13900139402"]!!.uid.toLong())
        socket.cptPlayers[2002] = GameSocketServer.CptPlayer(2002, "rival")
        user.servers.competition.player(me.authCookie).apply { colaId = me.colaId; nickName = "hunter" }
        val rival = user.servers.competition.player("rival").apply { colaId = "2002"; nickName = "rival" }
        user.servers.lottery.player(me.authCookie).goldNum = 100
        rival.wallet.goldNum = 10

        main.jumpFromType(5)
        val home = user.open(main, CompetitionHomeActivity::class.java).get()
        waitFor("the gold on the home") { Screen.texts(home).contains("100") }
        home.findViewById<View>(R.id.bt_game).performClick()
        waitFor("the room opened") { shadowOf(home).peekNextStartedActivity() != null }
        val room = user.open(home, CompetitionRoomWaitActivity::class.java).get()
        waitFor("the seat") { socket.cptRoomOf(me.colaId.toLong()) != null }
        val cptRoomId = socket.cptRoomOf(me.colaId.toLong())!!.cptRoomId
        socket.cptFromElsewhere(2002, "CptEnterRoomReq", "{\"mcuState\": 0, \"cptRoomId\": $cptRoomId}")
        val seat = room.findViewById<View>(R.id.user_two)
        waitFor("the rival seated") { seat.findViewById<TextView>(R.id.nick_name).text.toString() == "rival" }
        fun flowerFrom(at: View, sender: String) = at.findViewById<TextView>(R.id.sender_name).let { it.visibility == View.VISIBLE && it.text.toString() == sender }

        // The gold the title bar last showed; the one-time gift tip was seen before.
        SelectedIndexHolder.selectedIndex = 100
        app.loginSource.consumeGiftFirst()
        room.findViewById<View>(R.id.send_flower).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        seat.findViewById<View>(R.id.flower_area).performClick()
        waitFor("my flower on the rival's seat") { flowerFrom(seat, "hunter") }
        assertEquals(1, rival.flowersReceived)

        // The rival's phone sends me one (as the app sends it): my seat shows it.
        val form = okhttp3.FormBody.Builder().add("authCookie", "rival").add("colaId", "2002").add("giftId", "1")
            .add("toColaId", me.colaId).add("sceneType", "3").add("sceneParam", "$cptRoomId").build()
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("${com.iqiyi.net.ApiConfig.baseUrl}/v1/chat/sendGift").post(form).build()).execute().close()
        waitFor("the rival's flower on my seat") { flowerFrom(room.findViewById(R.id.user_one), "rival") }
    }
}

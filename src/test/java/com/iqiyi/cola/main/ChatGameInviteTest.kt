package com.iqiyi.cola.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.hyphenate.easeui.R as EaseR
import com.hyphenate.easeui.widget.EaseChatMessageList
import com.hyphenate.easeui.widget.chatrow.GameInvitingView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.api.model.GameMessageWrapper
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.push.GameInvitePushNotify
import com.iqiyi.hcim.service.IMService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import standin.GameRoutes

/**
 * A friend's game invites in the chat, as the program carries them: the chat server keeps each in the room and pushes
 * it over the IM connector, the app re-broadcasts it (MainApplicationLogic), the home shows the banner of the first,
 * whose 接受 opens the chat of that room, which shows that invite's card from the room's history; the invites that
 * arrive while the chat is open show as invite cards too, counting down on the server clock.
 * Accept answers the chat server (/v1/chat/handleGameInvite) and opens the game (with too little stamina it tells the
 * user so), reject answers it, and an invite past its time can no longer be accepted. Signed in from the launcher
 * (LauncherUser).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class ChatGameInviteTest {

    @get:Rule
    val user = LauncherUser()
    private val servers get() = user.servers
    private val app get() = RuntimeEnvironment.getApplication() as QYGameApp
    private val room = 880011L

    @After
    fun tearDown() = GameController.disconnect()

    private val imService by lazy { Robolectric.buildService(IMService::class.java).create() }

    /** The host's part Robolectric lacks, while [check] waits: each startService of IMService reaches its onStartCommand. */
    private fun imWaitFor(what: String, check: () -> Boolean) {
        waitFor(what) {
            generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.className == IMService::class.java.name }
                    .forEach { imService.withIntent(it).startCommand(0, 1) }
            check()
        }
    }

    /** Ann's invite to a game room, posted in the chat room [sentAgo] ms before: the chat server pushes it to [to]. */
    private fun pushInvite(to: String, gameRoomId: Long, sentAgo: Long) = servers.chat.invite("$room", "2002", "Ann", to,
            """{"businessType":0,"gameId":5,"gameRoomId":$gameRoomId,"gameTimeout":30,"gameName":"Chess"}""", sentAgo).msgId

    @Test
    fun aFriendsInvitesShowInTheChatAndTheirAnswersReachTheServer() {
        GameRoutes().install(servers.https).publishGame(5, "Chess", "1", 0, 2, mapOf("main.js" to "chess"))
        val main = user.signIn("13900139501")
        val (cookie, player) = servers.https.users.entries.single()
        servers.missions.stamina[cookie] = 10
        servers.friends.person("cookie-ann").apply { colaId = "2002"; nickName = "Ann" }
        // The IM user is the passport id the server gave the player.
        val me = player["passportId"].asString
        imWaitFor("the IM login") { servers.im.isOnline(me) }

        // The first invite reaches the home as its banner; 接受 opens the chat of its room.
        pushInvite(me, 76, 0)
        imWaitFor("the banner") { main.supportFragmentManager.fragments.any { it is GameInvitePushNotify && it.view != null } }
        main.supportFragmentManager.fragments.first { it is GameInvitePushNotify }.view!!.findViewById<View>(R.id.acceptTV).performClick()
        val chat = user.open(main, ChatActivity::class.java).get()
        assertEquals("$room", chat.chatRoomId)
        val list = chat.findViewById<EaseChatMessageList>(EaseR.id.message_list).listView
        val gson = Gson()
        /** The invite card of [gameRoomId], scrolled into view. */
        fun card(gameRoomId: Long): GameInvitingView? {
            val at = (0 until (list.adapter ?: return null).count).firstOrNull { (list.adapter.getItem(it) as ChatMessageInfo).let { m ->
                m.contentType == 2 && gson.fromJson(m.content, GameMessageWrapper::class.java).gameRoomId == gameRoomId } } ?: return null
            if (at !in list.firstVisiblePosition..list.lastVisiblePosition) {
                list.setSelection(at)
                shadowOf(Looper.getMainLooper()).idle()
            }
            return list.getChildAt(at - list.firstVisiblePosition)?.findViewById(EaseR.id.gameInviting)
        }
        val label = { gameRoomId: Long -> card(gameRoomId)?.findViewById<TextView>(EaseR.id.mCountDownLabel)?.text?.toString()?.toIntOrNull() }
        // The chat, new on this phone, shows the room's history from the chat server: the invite's card counts down.
        imWaitFor("the banner's invite") { card(76)?.mState == GameInvitingView.ViewState.PROCESSING_RECEIVED && label(76) != null }
        assertTrue("${label(76)} seconds left", label(76)!! in 15..30)

        // While the chat is open: an invite sent now, one sent now to be turned down, and one sent 40 s ago.
        val ids = listOf(pushInvite(me, 77, 0), pushInvite(me, 78, 0), pushInvite(me, 79, 40_000))
        // The one sent 40 s ago has run out (its timeout is reported); accepting it does nothing.
        imWaitFor("the expired card") { card(79)?.mState == GameInvitingView.ViewState.INVALID }
        card(79)!!.findViewById<View>(EaseR.id.mAcceptBtn).performClick()
        imWaitFor("the card to turn down") { card(78)?.mState == GameInvitingView.ViewState.PROCESSING_RECEIVED }
        card(78)!!.findViewById<View>(EaseR.id.mRejectBtn).performClick()
        waitFor("the refusal") { servers.chat.inviteAnswers.any { it["gameRoomId"] == "78" } }
        // Nearly all of the invite's 30 seconds are left.
        imWaitFor("the countdown") { card(77)?.mState == GameInvitingView.ViewState.PROCESSING_RECEIVED && label(77) != null }
        assertTrue("${label(77)} seconds left", label(77)!! in 25..30)
        // With less stamina than the game needs (2), the accept tells the user so and answers nothing.
        servers.missions.stamina[cookie] = 1
        card(77)!!.findViewById<View>(EaseR.id.mAcceptBtn).performClick()
        waitFor("the stamina notice") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.physical_insufficient) }
        servers.missions.stamina[cookie] = 10
        card(77)!!.findViewById<View>(EaseR.id.mAcceptBtn).performClick()
        waitFor("the game") { shadowOf(chat).peekNextStartedActivity() != null }

        assertEquals(listOf("79" to "3", "78" to "1", "77" to "3"), servers.chat.inviteAnswers.map { it["gameRoomId"] to it["handleResult"] })
        assertEquals(ids.reversed().map { "$it" }, servers.chat.inviteAnswers.map { it["msgId"] })
        assertEquals("cola://com.iqiyi.cola/game?gameId=5", shadowOf(chat).nextStartedActivity.dataString)
    }
}

package com.iqiyi.cola.main

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.R
import com.hyphenate.easeui.chat.EaseChatFragment
import com.hyphenate.easeui.widget.EaseChatMessageList
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser
import com.iqiyi.cola.models.User
import org.junit.Assert.assertEquals
import org.junit.Rule
import com.iqiyi.cola.host.SignedInApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ChatRoutes
import standin.StandInServers
import java.io.File
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * A 1:1 chat opened as the chat tab opens it (ChatActivity with the session's extras, hosting ChatFragment
 * on the easeui chat screen): the history from the account's chat database, a text typed and sent to the
 * chat server (/v1/chat/send) showing as a sent row, an empty input sent nowhere, a voice note uploaded
 * as a multipart file; the same screen for a group (chatType 1). (A friend's game invite: ChatGameInviteTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class ChatScreenTest {

    @get:Rule
    val servers = StandInServers()
    private val chat = ChatRoutes().also { it.install(servers.https); it.install(servers.http) }
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sentTextShowsAsASentRowAndAVoiceNoteGoesAsAFile() {
        val me = 5678901L
        val peer = 7654321L
        EaseUI.getInstance().init(app, me.toString())
        store(me, peer, (1..25).map { n ->
            ChatMessageInfo().apply {
                uniqueId = n.toLong(); userId = me; toUserId = peer; chatRoomId = ROOM; contentType = 0
                content = "m$n"; extra = """{"msgContent":"{}","itype":"txt"}"""; addTime = 1_000_000L + n * 1000
                direct = 0; status = 2
            }
        })
        val extras = Bundle().apply {
            putParcelable("currentUserInfo", User(colaId = me.toString(), nickName = "Me"))
            putString("chatRoomId", ROOM.toString())
            putInt("chatType", 0)
            putParcelable("userInfoOpp", User(colaId = peer.toString(), nickName = "Ann"))
        }
        val activity = Robolectric.buildActivity(ChatActivity::class.java,
                Intent(app, ChatActivity::class.java).putExtras(extras)).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(com.iqiyi.cola.R.id.container) as EaseChatFragment
        val list = activity.findViewById<EaseChatMessageList>(R.id.message_list).listView
        waitFor(STEP) { list.adapter != null && list.adapter.count > 0 }
        // The newest page of the history (the first page holds up to 39 rows, see ChatMessageAdapter).
        assertEquals(25, list.adapter.count)

        // An empty input sends nothing.
        fragment.keyboard.btnSend.performClick()
        fragment.keyboard.etChat.setText("see you at nine")
        fragment.keyboard.btnSend.performClick()
        waitFor(STEP) { list.adapter.count == 26 && (list.adapter.getItem(25) as ChatMessageInfo).status == 2 }

        assertEquals(listOf("txt" to "see you at nine"), chat.sent.map { it.itype to it.content })
        assertEquals(ROOM.toString(), chat.sent[0].chatRoomId)
        val row = list.adapter.getItem(25) as ChatMessageInfo
        assertEquals("see you at nine", row.content)
        assertEquals(1, row.direct)
        assertEquals(2, row.status)
        assertEquals("", fragment.keyboard.etChat.text.toString())

        val note = File(app.cacheDir, "note.amr").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        (fragment as ChatFragment).sendVoiceRecord(note.path, 4, -1L)
        waitFor(STEP) { chat.sent.size == 2 && list.adapter.count == 27 && (list.adapter.getItem(26) as ChatMessageInfo).status == 2 }

        assertEquals("audio", chat.sent[1].itype)
        assertEquals("note.amr", chat.sent[1].fileName)
        assertEquals(300, chat.sent[1].file.size)
        assertEquals(1, (list.adapter.getItem(26) as ChatMessageInfo).contentType)
    }

    @Test
    fun groupChatShowsTheMembersMessagesAndSendsToTheRoom() {
        val me = 5678903L
        EaseUI.getInstance().init(app, me.toString())
        store(me, 7654324L, listOf(7654324L to "hi all", 7654325L to "hello") .mapIndexed { i, (member, text) ->
            ChatMessageInfo().apply {
                uniqueId = 700L + i; userId = me; toUserId = ROOM; chatRoomId = ROOM; from = member.toString(); contentType = 0
                content = text; extra = """{"msgContent":"{}","itype":"txt"}"""; addTime = 1_000_000L + i; direct = 0; status = 2
            }
        })
        val activity = Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtras(Bundle().apply {
            putInt("chatType", 1)
            putString("chatRoomId", ROOM.toString())
            putParcelable("currentUserInfo", User(colaId = me.toString(), nickName = "Me"))
        })).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(com.iqiyi.cola.R.id.container) as EaseChatFragment
        val list = activity.findViewById<EaseChatMessageList>(R.id.message_list).listView
        waitFor(STEP) { list.adapter != null && list.adapter.count == 2 }

        assertEquals(listOf("hi all", "hello"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as ChatMessageInfo).content })
        assertEquals(activity.getString(com.iqiyi.cola.R.string.platform_group_chat), fragment.userNameView.text.toString())

        fragment.keyboard.etChat.setText("on my way")
        fragment.keyboard.btnSend.performClick()
        waitFor(STEP) { list.adapter.count == 3 && (list.adapter.getItem(2) as ChatMessageInfo).status == 2 }
        assertEquals(listOf(ROOM.toString() to "on my way"), chat.sent.map { it.chatRoomId to it.content })
        assertEquals(ROOM, (list.adapter.getItem(2) as ChatMessageInfo).toUserId)
    }

    private fun store(me: Long, peer: Long, messages: List<ChatMessageInfo>) {
        val db = ChatDatabase.getInstance(app to me.toString())
        Executors.newSingleThreadExecutor().submit(Callable {
            db.chatRoomUserDao.insert(ChatRoomUser().apply { userId = me; nickName = "Me"; userIcon = "" })
            db.chatRoomUserDao.insert(ChatRoomUser().apply { userId = peer; nickName = "Ann"; userIcon = "" })
            messages.forEach { db.chatMessageDao.insertMessage(it) }
        }).get()
    }

    /**
     * Runs the main looper until done; with a step, the clock moves on by it each round (the list reloads 100 ms
     * after a refresh).
     */
    private fun waitFor(step: Duration = Duration.ZERO, done: () -> Boolean) {
        var rounds = 0
        while (!done() && rounds++ < 500) {
            if (step.isZero) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private companion object {
        const val ROOM = 880011L
        val STEP: Duration = Duration.ofMillis(100)
    }
}


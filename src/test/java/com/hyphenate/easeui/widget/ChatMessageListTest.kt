package com.hyphenate.easeui.widget

import android.app.Application
import android.widget.TextView
import com.hyphenate.easeui.R
import com.hyphenate.easeui.widget.chatrow.ChatRowText
import com.hyphenate.easeui.widget.chatrow.GameInvitingChatRow
import com.hyphenate.easeui.widget.chatrow.GameInvitingView
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The chat screen's message list (EaseChatMessageList with its ChatMessageAdapter) pages the
 * conversation in from the account's ChatDatabase and builds one row per stored message: a text
 * bubble and a game-invite card.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatMessageListTest {

    // Each test signs in as its own account (the rig's me), so each has its own chat database file.
    private val peer = 7654321L

    @Test
    fun listShowsTextAndGameInviteRowsFromTheDatabase() {
        val chat = ChatListRig(me = 3456789L, peer = peer)
        chat.store(listOf(
                chat.message(1, contentType = 0, content = "hello", extra = """{"msgContent":"{}","itype":"txt"}"""),
                chat.message(2, contentType = 2, content = """{"gameId":5,"gameRoomId":77,"businessType":1,"handleResult":1,"gameName":"Chess","isRandomGame":true}""")))

        val list = chat.open()
        chat.waitFor { list.listView.adapter.count == 2 }
        chat.layOut(list, 4000)

        val text = list.listView.getChildAt(0)
        assertTrue(text is ChatRowText)
        assertEquals("hello", text.findViewById<TextView>(R.id.tv_chatcontent).text.toString())

        val invite = list.listView.getChildAt(1)
        assertTrue(invite is GameInvitingChatRow)
        val card = invite.findViewById<GameInvitingView>(R.id.gameInviting)
        // businessType 1 with handleResult 1: an invite the peer sent and this side turned down.
        assertEquals(GameInvitingView.ViewState.REJECTED_RECEIVED, card.mState)
        assertEquals("随机游戏", card.findViewById<TextView>(R.id.mGameNameLabel).text.toString())
    }

    @Test
    fun historyPagesInTwentyRowsAtATime() {
        val chat = ChatListRig(me = 4567890L, peer = peer)
        chat.store((1..45).map { chat.message(it.toLong(), contentType = 0, content = "m$it", extra = """{"msgContent":"{}","itype":"txt"}""") })

        val list = chat.open()
        chat.waitFor { list.listView.adapter.count > 0 }
        assertEquals(20, list.listView.adapter.count)
        assertEquals("m26", (list.listView.adapter.getItem(0) as ChatMessageInfo).content)

        list.refreshToPosition(0)
        chat.waitFor { list.listView.adapter.count > 20 }
        assertEquals(40, list.listView.adapter.count)
        assertEquals("m6", (list.listView.adapter.getItem(0) as ChatMessageInfo).content)
        assertEquals("m45", (list.listView.adapter.getItem(39) as ChatMessageInfo).content)
    }
}

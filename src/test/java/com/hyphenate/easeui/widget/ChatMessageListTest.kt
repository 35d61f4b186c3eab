package com.hyphenate.easeui.widget

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.R
import com.hyphenate.easeui.widget.chatrow.ChatRowText
import com.hyphenate.easeui.widget.chatrow.GameInvitingChatRow
import com.hyphenate.easeui.widget.chatrow.GameInvitingView
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * The chat screen's message list (EaseChatMessageList with its ChatMessageAdapter) pages the
 * conversation in from the account's ChatDatabase and builds one row per stored message: a text
 * bubble and a game-invite card.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatMessageListTest {

    // Each test signs in as its own account, so each has its own chat database file.
    private var me = 0L
    private val peer = 7654321L

    @Test
    fun listShowsTextAndGameInviteRowsFromTheDatabase() {
        me = 3456789L
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        EaseUI.getInstance().init(activity, me.toString())
        store(listOf(
                message(1, contentType = 0, content = "hello", extra = """{"msgContent":"{}","itype":"txt"}"""),
                message(2, contentType = 2, content = """{"gameId":5,"gameRoomId":77,"businessType":1,"handleResult":1,"gameName":"Chess","isRandomGame":true}""")))

        val list = EaseChatMessageList(activity)
        activity.setContentView(list)
        list.init(1, peer.toString(), null)
        waitFor { list.listView.adapter.count == 2 }
        layOut(list)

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
        me = 4567890L
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        EaseUI.getInstance().init(activity, me.toString())
        store((1..45).map { message(it.toLong(), contentType = 0, content = "m$it", extra = """{"msgContent":"{}","itype":"txt"}""") })

        val list = EaseChatMessageList(activity)
        activity.setContentView(list)
        list.init(1, peer.toString(), null)
        waitFor { list.listView.adapter.count > 0 }
        assertEquals(20, list.listView.adapter.count)
        assertEquals("m26", (list.listView.adapter.getItem(0) as ChatMessageInfo).content)

        list.refreshToPosition(0)
        waitFor { list.listView.adapter.count > 20 }
        assertEquals(40, list.listView.adapter.count)
        assertEquals("m6", (list.listView.adapter.getItem(0) as ChatMessageInfo).content)
        assertEquals("m45", (list.listView.adapter.getItem(39) as ChatMessageInfo).content)
    }

    private fun message(n: Long, contentType: Int, content: String, extra: String? = null) = ChatMessageInfo().apply {
        uniqueId = n
        userId = me
        toUserId = peer
        chatRoomId = peer
        this.contentType = contentType
        this.content = content
        this.extra = extra
        addTime = 1_000_000L + n * 1000
        direct = 0
        status = 2
    }

    /** Stores the members and messages from a worker thread, as the app does (Room refuses the main thread). */
    private fun store(messages: List<ChatMessageInfo>) {
        val db = ChatDatabase.getInstance(RuntimeEnvironment.getApplication() to me.toString())
        Executors.newSingleThreadExecutor().submit(Callable {
            db.chatRoomUserDao.insert(ChatRoomUser().apply { userId = me; nickName = "Me"; userIcon = "" })
            db.chatRoomUserDao.insert(ChatRoomUser().apply { userId = peer; nickName = "Ann"; userIcon = "" })
            messages.forEach { db.chatMessageDao.insertMessage(it) }
        }).get()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 4000)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

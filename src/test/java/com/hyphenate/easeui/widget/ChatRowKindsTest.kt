package com.hyphenate.easeui.widget

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.R
import com.hyphenate.easeui.widget.chatrow.AddFriendChatRow
import com.hyphenate.easeui.widget.chatrow.EmotionTipChatRow
import com.hyphenate.easeui.widget.chatrow.GameTipChatRow
import com.hyphenate.easeui.widget.chatrow.GiftNoticeChatRow
import com.hyphenate.easeui.widget.chatrow.NoticeChatRow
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
 * The chat list builds the row of each stored message kind from its content: a gift notice, a notice,
 * a friend request card, a game tip with its choose-game button and the quick-emoticon tip.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatRowKindsTest {

    private val me = 6789012L
    private val peer = 7654323L

    @Test
    fun giftNoticeFriendRequestGameTipAndEmoticonRowsRender() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        EaseUI.getInstance().init(activity, me.toString())
        store(listOf(
                message(1, 5, """{"gift":1,"toUserName":"Me","fromUserName":"Ann","url":""}"""),
                message(2, 3, "Ann 加入了群聊"),
                message(3, 8, """{"friendStatus":1,"user":{"colaId":"$peer","nickName":"Ann"},"sourceType":1}"""),
                message(4, 4, "一起来玩游戏吧"),
                message(5, 7, "")))

        val list = EaseChatMessageList(activity)
        activity.setContentView(list)
        list.init(1, peer.toString(), null)
        waitFor { list.listView.adapter.count == 5 }
        layOut(list)

        val gift = list.listView.getChildAt(0)
        assertTrue(gift is GiftNoticeChatRow)
        assertEquals("“Ann”向您送出了", gift.findViewById<TextView>(R.id.tv2).text.toString())

        val notice = list.listView.getChildAt(1)
        assertTrue(notice is NoticeChatRow)
        assertEquals("Ann 加入了群聊", notice.findViewById<TextView>(R.id.notice).text.toString())

        val request = list.listView.getChildAt(2)
        assertTrue(request is AddFriendChatRow)
        assertEquals("等待通过", request.findViewById<Button>(R.id.mAddFriend).text.toString())
        assertEquals("Ann", request.findViewById<TextView>(R.id.mUserNickname).text.toString())

        val tip = list.listView.getChildAt(3)
        assertTrue(tip is GameTipChatRow)
        assertEquals("一起来玩游戏吧", tip.findViewById<TextView>(R.id.notice).text.toString())
        assertEquals(View.VISIBLE, tip.findViewById<View>(R.id.bt_choose_game).visibility)

        val emoticons = list.listView.getChildAt(4)
        assertTrue(emoticons is EmotionTipChatRow)
        assertTrue(emoticons.findViewById<ViewPager>(R.id.pager_view).adapter!!.count > 0)
    }

    private fun message(n: Long, contentType: Int, content: String) = ChatMessageInfo().apply {
        uniqueId = n
        userId = me
        toUserId = peer
        chatRoomId = peer
        this.contentType = contentType
        this.content = content
        addTime = 1_000_000L + n * 1000
        direct = 0
        status = 2
    }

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
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 6000)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

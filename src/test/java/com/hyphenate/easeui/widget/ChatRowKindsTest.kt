package com.hyphenate.easeui.widget

import android.app.Application
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.hyphenate.easeui.R
import com.hyphenate.easeui.widget.chatrow.AddFriendChatRow
import com.hyphenate.easeui.widget.chatrow.EmotionTipChatRow
import com.hyphenate.easeui.widget.chatrow.GameTipChatRow
import com.hyphenate.easeui.widget.chatrow.GiftNoticeChatRow
import com.hyphenate.easeui.widget.chatrow.NoticeChatRow
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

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
        val chat = ChatListRig(me, peer)
        chat.store(listOf(
                chat.message(1, 5, """{"gift":1,"toUserName":"Me","fromUserName":"Ann","url":""}"""),
                chat.message(2, 3, "Ann 加入了群聊"),
                chat.message(3, 8, """{"friendStatus":1,"user":{"colaId":"$peer","nickName":"Ann"},"sourceType":1}"""),
                chat.message(4, 4, "一起来玩游戏吧"),
                chat.message(5, 7, "")))

        val list = chat.open()
        chat.waitFor { list.listView.adapter.count == 5 }
        chat.layOut(list, 6000)
        // The list opens on the newest row; each row is scrolled into view to be read.
        fun row(position: Int): View {
            list.listView.setSelection(position)
            chat.layOut(list, 6000)
            return list.listView.getChildAt(position - list.listView.firstVisiblePosition)
        }

        val gift = row(0)
        assertTrue(gift is GiftNoticeChatRow)
        assertEquals("“Ann”向您送出了", gift.findViewById<TextView>(R.id.tv2).text.toString())

        val notice = row(1)
        assertTrue(notice is NoticeChatRow)
        assertEquals("Ann 加入了群聊", notice.findViewById<TextView>(R.id.notice).text.toString())

        val request = row(2)
        assertTrue(request is AddFriendChatRow)
        assertEquals("等待通过", request.findViewById<Button>(R.id.mAddFriend).text.toString())
        assertEquals("Ann", request.findViewById<TextView>(R.id.mUserNickname).text.toString())

        val tip = row(3)
        assertTrue(tip is GameTipChatRow)
        assertEquals("一起来玩游戏吧", tip.findViewById<TextView>(R.id.notice).text.toString())
        assertEquals(View.VISIBLE, tip.findViewById<View>(R.id.bt_choose_game).visibility)

        val emoticons = row(4)
        assertTrue(emoticons is EmotionTipChatRow)
        assertTrue(emoticons.findViewById<ViewPager>(R.id.pager_view).adapter!!.count > 0)
    }

    @Test
    fun aChatOfThirtyTextsOpensOnItsNewestTwentyAndPullingDownShowsTheOlderTenAboveThem() {
        // A peer of its own: the account's chat database outlives each test.
        val chat = ChatListRig(me, peer + 1)
        chat.store((1L..30L).map { chat.message(it, 0, "text $it") })

        val list = chat.open()
        val rows = list.listView
        chat.waitFor { rows.adapter.count == 20 }
        assertEquals(20, rows.adapter.count)
        assertEquals("text 11", (rows.adapter.getItem(0) as ChatMessageInfo).content)

        // Pulled down: the ten older texts come above the twenty shown.
        list.refreshToPosition(0)
        chat.waitFor { rows.adapter.count == 30 }
        assertEquals(30, rows.adapter.count)
        assertEquals("text 1", (rows.adapter.getItem(0) as ChatMessageInfo).content)
        assertEquals("text 30", (rows.adapter.getItem(29) as ChatMessageInfo).content)
        // The list keeps its place: the text that was on top is still the first one shown.
        chat.layOut(list, 600)
        assertEquals("text 11", (rows.adapter.getItem(rows.firstVisiblePosition) as ChatMessageInfo).content)
    }
}

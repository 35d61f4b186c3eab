package com.hyphenate.easeui.widget

import android.app.Activity
import android.os.Looper
import android.view.View
import com.hyphenate.easeui.EaseUI
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Test harness (not the app's code): account [me] ("Me") chatting with [peer] ("Ann") on a plain activity, with
 * EaseUI started for [me]; stores messages in the account's ChatDatabase and opens the chat screen's message list
 * (EaseChatMessageList) on the conversation. Each account has its own chat database file.
 */
class ChatListRig(private val me: Long, private val peer: Long) {

    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    init {
        EaseUI.getInstance().init(activity, me.toString())
    }

    /** Message [n] from [me] to [peer], delivered. */
    fun message(n: Long, contentType: Int, content: String, extra: String? = null) = ChatMessageInfo().apply {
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
    fun store(messages: List<ChatMessageInfo>) {
        val db = ChatDatabase.getInstance(RuntimeEnvironment.getApplication() to me.toString())
        Executors.newSingleThreadExecutor().submit(Callable {
            db.chatRoomUserDao.insert(ChatRoomUser().apply { userId = me; nickName = "Me"; userIcon = "" })
            db.chatRoomUserDao.insert(ChatRoomUser().apply { userId = peer; nickName = "Ann"; userIcon = "" })
            messages.forEach { db.chatMessageDao.insertMessage(it) }
        }).get()
    }

    /** The message list, shown as the activity's content, on the single chat with [peer]. */
    fun open(): EaseChatMessageList {
        val list = EaseChatMessageList(activity)
        activity.setContentView(list)
        list.init(1, peer.toString(), null)
        return list
    }

    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lays [view] out 1080 px wide and [height] px high, so the list makes its rows. */
    fun layOut(view: View, height: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, height)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

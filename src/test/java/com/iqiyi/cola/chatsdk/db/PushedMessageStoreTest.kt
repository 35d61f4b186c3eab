package com.iqiyi.cola.chatsdk.db

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.hyphenate.easeui.R
import com.hyphenate.easeui.widget.EaseChatMessageList
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.main.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * A chat message the IM connector pushes to a user signed in from the launcher (the app logged in to the IM stand-in) while
 * that chat is open: the chat's listener on ChatClient.receivedSubject keeps it once in the account's ChatDatabase,
 * acknowledges it to the chat server (/v1/chatSession/msgCall) and shows it; it is still there when the chat is
 * opened again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushedMessageStoreTest {

    @get:Rule
    val user = LauncherUser()
    private val servers get() = user.servers

    private fun rows(list: ListView) = (0 until list.childCount).mapNotNull {
        list.getChildAt(it).findViewById<TextView>(R.id.tv_chatcontent)?.text?.toString() }

    @Test
    fun aPushedTextShowsInTheOpenChatAndIsKept() {
        user.signIn("13900139081")
        val cookie = servers.https.users.keys.single()
        val passportId = servers.https.users[cookie]!!.get("passportId").asString
        val me = servers.friends.person(cookie)
        val ann = servers.friends.person("cookie-ann").apply { colaId = "4343"; nickName = "Ann" }
        servers.friends.addSession(me, ann, 880011, "hello", 1, System.currentTimeMillis())
        waitFor("the app on the IM connector") { servers.im.isOnline(passportId) }

        // The session row of the chat tab opens the chat.
        user.tapTab("聊天")
        waitFor("Ann's session") { find(user.main.window.decorView, "hello")?.isShown == true }
        (find(user.main.window.decorView, "hello")!!.parent as View).performClick()
        val chat = user.open(user.main, ChatActivity::class.java)
        val list = chat.get().findViewById<EaseChatMessageList>(R.id.message_list).listView
        waitFor("the message list") { list.adapter != null }

        val body = """{"itype":"txt","from":4343,"to":${me.colaId},"chatRoomId":880011,"msgId":9,"storeId":19,""" +
                """"msgAddTime":${System.currentTimeMillis()},"nickName":"Ann","msgContent":{"text":"are you there?"}}"""
        servers.im.pushMessage("p4343", passportId, 0, "txt", body)
        waitFor("the pushed text shown") { rows(list) == listOf("are you there?") }
        waitFor("its acknowledgement") { servers.chat.acks.isNotEmpty() }
        assertEquals(mapOf("chatRoomId" to "880011", "msgId" to "9", "storeId" to "19", "readMsgCount" to "1", "msgCallType" to "1"),
                servers.chat.acks.single())

        user.back(chat.also { it.get().finish() })
        (find(user.main.window.decorView, "hello")!!.parent as View).performClick()
        val kept = user.open(user.main, ChatActivity::class.java).get().findViewById<EaseChatMessageList>(R.id.message_list).listView
        waitFor("the pushed text kept") { rows(kept) == listOf("are you there?") }
    }
}

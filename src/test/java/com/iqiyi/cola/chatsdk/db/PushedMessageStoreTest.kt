package com.iqiyi.cola.chatsdk.db

import android.content.Intent
import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.hyphenate.easeui.R
import com.hyphenate.easeui.widget.EaseChatMessageList
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.login.LoginActivity
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.PassportStandIn
import standin.StandInServers

/**
 * A chat message the IM connector pushes to a signed-in user (the app logged in to the IM stand-in itself) while
 * that chat is open: the chat's listener on ChatClient.receivedSubject keeps it once in the account's ChatDatabase,
 * acknowledges it to the chat server (/v1/chatSession/msgCall) and shows it; it is still there when the chat is
 * opened again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
class PushedMessageStoreTest {

    @get:Rule
    val servers = StandInServers.whole()

    private fun rows(list: ListView) = (0 until list.childCount).mapNotNull {
        list.getChildAt(it).findViewById<TextView>(R.id.tv_chatcontent)?.text?.toString() }

    @Test
    fun aPushedTextShowsInTheOpenChatAndIsKept() {
        // Signed in by the legacy phone login, as MainActivitySignedInTest.
        val app = RuntimeEnvironment.getApplication() as QYGameApp
        val passport = PassportStandIn.install(servers.https)
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        login.findViewById<View>(com.iqiyi.cola.R.id.loginPhoneButton).performClick()
        waitFor("the phone page") { login.findViewById<View>(com.iqiyi.cola.R.id.loginPhone) != null }
        login.findViewById<EditText>(com.iqiyi.cola.R.id.loginPhone).setText("13900139081")
        login.findViewById<View>(com.iqiyi.cola.R.id.loginGetCode).performClick()
        waitFor("the code page") { login.findViewById<View>(com.iqiyi.cola.R.id.loginCode) != null }
        login.findViewById<EditText>(com.iqiyi.cola.R.id.loginCode).setText(passport.lastCodeFor("86", "13900139081")!!)
        login.findViewById<View>(com.iqiyi.cola.R.id.loginSubmit).performClick()
        waitFor("the login") { shadowOf(login).peekNextStartedActivity() != null }
        val user = servers.https.users.values.single()
        val me = servers.friends.person(user.get("authCookie").asString).apply { colaId = user.get("colaId").asString }
        val ann = servers.friends.person("cookie-ann").apply { colaId = "4343"; nickName = "Ann" }
        servers.friends.addSession(me, ann, 880011, "hello", 1, System.currentTimeMillis())
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        waitFor("the app on the IM connector") { servers.im.isOnline(user.get("passportId").asString) }

        // The session row of the chat tab opens the chat.
        val tabs = main.findViewById<TabLayout>(com.iqiyi.cola.R.id.tabs)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        waitFor("Ann's session") { find(main.window.decorView, "hello")?.isShown == true }
        (find(main.window.decorView, "hello")!!.parent as View).performClick()
        val open = shadowOf(main).nextStartedActivity
        val chat = Robolectric.buildActivity(ChatActivity::class.java, open).setup()
        val list = chat.get().findViewById<EaseChatMessageList>(R.id.message_list).listView
        waitFor("the message list") { list.adapter != null }

        val body = """{"itype":"txt","from":4343,"to":${me.colaId},"chatRoomId":880011,"msgId":9,"storeId":19,""" +
                """"msgAddTime":${System.currentTimeMillis()},"nickName":"Ann","msgContent":{"msg":"are you there?"}}"""
        servers.im.pushMessage("p4343", user.get("passportId").asString, 0, "txt", body)
        waitFor("the pushed text shown") { rows(list) == listOf("are you there?") }
        waitFor("its acknowledgement") { servers.chat.acks.isNotEmpty() }
        assertEquals(mapOf("chatRoomId" to "880011", "msgId" to "9", "storeId" to "19", "readMsgCount" to "1", "msgCallType" to "1"),
                servers.chat.acks.single())

        chat.pause().stop().destroy()
        val again = Robolectric.buildActivity(ChatActivity::class.java, open).setup().get()
        val kept = again.findViewById<EaseChatMessageList>(R.id.message_list).listView
        waitFor("the pushed text kept") { rows(kept) == listOf("are you there?") }
    }
}

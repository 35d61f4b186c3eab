package com.iqiyi.cola.main

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.hyphenate.easeui.R
import com.hyphenate.easeui.widget.EaseChatMessageList
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.group.ui.CreateGroupOrAddMemberActivity
import com.iqiyi.cola.group.ui.EditGroupNameActivity
import com.iqiyi.cola.group.ui.GroupInfoActivity
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.host.find
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.api.ApiBaseParamInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import standin.FriendRoutes
import java.io.File
import com.iqiyi.cola.host.waitFor as await

/**
 * The chat screen (ChatActivity hosting ChatFragment on the easeui chat screen) as a signed-in user reaches it, on the
 * start's whole back end: a friend's text read and two texts from a session row of the chat tab sent to the chat server
 * (/v1/chat/send), shown, summed up on the row with nothing unread once back, and kept after the chat is reopened,
 * where her next text shows as it comes (and summed up on the row too when the tab first opened on 好友); a text that came while the user was on the home shown when its chat opens,
 * its row's unread cleared; an empty
 * input sent nowhere, a voice note uploaded as a multipart file; the room's older history loaded by pulling the list down (/v1/chat/search) and a row deleted from its long-press menu;
 * from a friend's profile (发起聊天, its 发消息), texts sent to the room the chat service gives for that friend
 * (/v1/chatRoom/getChatRoomId), the chat then listed on 消息 and the friend's answer shown in it; a new group's first message and its info screen opened from the chat's more button,
 * where it is renamed; reopened from the 消息 list, it is a group chat. In the background, each text posts one notification.
 * (A friend's game invite: ChatGameInviteTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ChatScreenTest {

    @get:Rule
    val user = LauncherUser()
    private val servers get() = user.servers
    private val chat get() = servers.chat
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var me: FriendRoutes.Person
    private lateinit var ann: FriendRoutes.Person
    private var signedIn = false

    /** Signed in from the launcher, Ann a friend (a colaId's chat database outlives a test: each test's Ann is another). */
    private fun signIn(phone: String): MainActivity {
        val main = user.signIn(phone)
        me = servers.friends.person(servers.https.users.keys.single())
        ann = servers.friends.person("cookie-ann").apply {
            colaId = "4" + phone.takeLast(3)
            nickName = "Ann" + phone.takeLast(3)
        }
        me.friends.add(ann.colaId)
        ann.friends.add(me.colaId)
        signedIn = true
        return main
    }

    /**
     * Logged out as the app logs out (the home drops the user's parameters of its requests), and the home closed, stopped
     * first: the game service the JVM's next tests reach is still this app's, and says a game runs while it is in front.
     */
    @After
    fun signOut() {
        if (!signedIn) return
        (app as QYGameApp).loginSource.logout().subscribe()
        await("the logout") { ApiBaseParamInterceptor.getInstance().params["authCookie"].isNullOrEmpty() }
        user.controller.close()
    }

    /** The chat tab tapped, on its page [page] (0 消息, 1 好友). */
    private fun chatTab(page: Int): View {
        user.tapTab("聊天")
        user.main.findViewById<ViewPager>(com.iqiyi.cola.R.id.viewpager).currentItem = page
        return user.main.window.decorView
    }

    /** The chat [from] opened, and its message list. */
    private fun openChat(from: Activity): Pair<ActivityController<ChatActivity>, ListView> {
        val controller = user.open(from, ChatActivity::class.java)
        val list = controller.get().findViewById<EaseChatMessageList>(R.id.message_list).listView
        await("the message list") { list.adapter != null }
        return controller to list
    }

    private fun send(chat: ChatActivity, text: String) {
        val fragment = chat.supportFragmentManager.findFragmentById(com.iqiyi.cola.R.id.container) as ChatFragment
        fragment.keyboard.etChat.setText(text)
        fragment.keyboard.btnSend.performClick()
    }

    /** The texts of the text rows the list shows. */
    private fun rows(list: ListView) = (0 until list.childCount).mapNotNull {
        list.getChildAt(it).findViewById<TextView>(R.id.tv_chatcontent)?.text?.toString()?.takeIf(String::isNotEmpty) }

    @Test
    @Config(application = QYGameApp::class, shadows = [ShadowServiceBinding::class])
    fun textsFromASessionRowAreSentShownAndKept() {
        val main = signIn("13900139071")
        // The room's session with Ann, then her text from her phone.
        servers.friends.addSession(me, ann, ROOM, "hi", 0, System.currentTimeMillis())
        chat.say(ROOM.toString(), ann.colaId, "txt", "hello ${ann.nickName}", null, null)
        val root = chatTab(0)
        await("Ann's session") { find(root, "hello ${ann.nickName}")?.isShown == true }
        (find(root, "hello ${ann.nickName}")!!.parent as View).performClick()
        val (controller, list) = openChat(main)
        await("Ann's text read") { rows(list) == listOf("hello ${ann.nickName}") && chat.acks.isNotEmpty() }

        send(controller.get(), "")
        send(controller.get(), "see you at nine")
        await("the first text sent") { chat.sent.size == 2 }
        send(controller.get(), "by the lake")
        val texts = listOf("hello ${ann.nickName}", "see you at nine", "by the lake")
        await("the texts shown") { rows(list) == texts }
        assertEquals(listOf(ROOM.toString() to "see you at nine", ROOM.toString() to "by the lake"),
                chat.sent.drop(1).map { it.chatRoomId to it.content })

        // Back on the 消息 list, with no tab switch: Ann's row sums up the newest text, with nothing unread.
        user.back(controller.also { it.get().finish() })
        await("the newest text on Ann's row") { find(root, "by the lake")?.isShown == true }
        val row = find(root, "by the lake")!!.parent as View
        assertEquals(View.GONE, row.findViewById<View>(com.iqiyi.cola.R.id.session_count).visibility)
        row.performClick()
        val (again, kept) = openChat(main)
        await("the texts kept") { rows(kept) == texts }
        // A voice note goes as a multipart file.
        val note = File(app.cacheDir, "note.amr").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        (again.get().supportFragmentManager.findFragmentById(com.iqiyi.cola.R.id.container) as ChatFragment)
                .sendVoiceRecord(note.path, 4, -1L)
        await("the voice note sent") { chat.sent.size == 4 }
        assertEquals(Triple("audio", "note.amr", 300), chat.sent[3].let { Triple(it.itype, it.fileName, it.file.size) })
        // A text Ann sends from her phone while the chat is open shows in it.
        chat.say(ROOM.toString(), ann.colaId, "txt", "on my way", null, null)
        await("Ann's text in the open chat") { rows(kept) == texts + "on my way" }
    }

    @Test
    @Config(application = QYGameApp::class, shadows = [ShadowServiceBinding::class])
    fun aTextReceivedOnTheHomeShowsWhenItsChatOpens() {
        val main = signIn("13900139075")
        servers.friends.addSession(me, ann, ROOM, "hi", 0, System.currentTimeMillis())
        chat.say(ROOM.toString(), ann.colaId, "txt", "hello ${ann.nickName}", null, null)
        val root = chatTab(0)
        await("Ann's session") { find(root, "hello ${ann.nickName}")?.isShown == true }
        (find(root, "hello ${ann.nickName}")!!.parent as View).performClick()
        val (first, kept) = openChat(main)
        await("Ann's text read") { rows(kept) == listOf("hello ${ann.nickName}") && chat.acks.size == 1 }
        user.back(first.also { it.get().finish() })

        // On the home, Ann's next text comes; her row shows it unread, and her chat opens on it.
        user.tapTab("互动")
        chat.say(ROOM.toString(), ann.colaId, "txt", "are you there", null, null)
        chatTab(0)
        await("Ann's new text on her row") { find(root, "are you there")?.isShown == true }
        val row = find(root, "are you there")!!.parent as View
        assertEquals(View.VISIBLE, row.findViewById<View>(com.iqiyi.cola.R.id.session_count).visibility)
        row.performClick()
        val (again, list) = openChat(main)
        await("the new text shown") { rows(list) == listOf("hello ${ann.nickName}", "are you there") && chat.acks.size == 2 }
        user.back(again.also { it.get().finish() })
        await("Ann's row read") { (find(root, "are you there")?.parent as? View)
                ?.findViewById<View>(com.iqiyi.cola.R.id.session_count)?.visibility == View.GONE }
    }

    @Test
    @Config(application = QYGameApp::class, shadows = [ShadowServiceBinding::class])
    fun pullingDownLoadsOlderHistoryAndLongPressDeletesARow() {
        val main = signIn("13900139072")
        servers.friends.addSession(me, ann, ROOM, "hello ${ann.nickName}", 1, System.currentTimeMillis())
        val root = chatTab(0)
        await("Ann's session") { find(root, "hello ${ann.nickName}")?.isShown == true }
        (find(root, "hello ${ann.nickName}")!!.parent as View).performClick()
        val (controller, list) = openChat(main)
        // The chat, with nothing kept, asked the room's history on opening; then the user's texts come from their other
        // phone (the chat server pushes a text to the room's members but its sender, so only the history has them).
        await("the history asked") { chat.searched.isNotEmpty() }
        listOf("old 1", "old 2", "old 3").forEach { chat.say(ROOM.toString(), me.colaId, "txt", it, null, null) }

        // Pulled down at the top of the (empty) list.
        val swipe = controller.get().findViewById<EaseChatMessageList>(R.id.message_list).swipeRefreshLayout
        val t = SystemClock.uptimeMillis()
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, 100f, 0))
        (1..10).forEach {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + it * 16, MotionEvent.ACTION_MOVE, 300f, 100f + it * 80, 0))
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 300f, 900f, 0))
        // Robolectric draws no frames, so the spinner's animation is ended here as the frame after it would end it.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }
                .invoke((0 until swipe.childCount).map(swipe::getChildAt).first { it !== list })
        await("the older history") { rows(list) == listOf("old 1", "old 2", "old 3") }

        (0 until list.childCount).map(list::getChildAt).first { find(it, "old 2") != null }
                .findViewById<View>(R.id.bubble).performLongClick()
        find(shadowOf(app).latestPopupWindow.contentView, "删除")!!.performClick()
        await("the row deleted") { rows(list) == listOf("old 1", "old 3") }
    }

    @Test
    @Config(application = QYGameApp::class, shadows = [ShadowServiceBinding::class])
    fun textsFromAProfileGoToTheRoomTheChatServiceGives() {
        val main = signIn("13900139073")
        // Ann became a friend while the app was away: it comes to the front again (the friends page loads on resume).
        user.controller.pause().stop().restart().resume()
        val root = chatTab(1)
        await("Ann among the friends") { find(root, ann.nickName)?.isShown == true }
        (find(root, ann.nickName)!!.parent as View).performClick()
        val profile = user.open(main, UserProfileActivity::class.java).get()
        // The full profile (the app config's style) offers it as 发起聊天.
        await("发起聊天") { find(profile.window.decorView, "发起聊天")?.isShown == true }
        (find(profile.window.decorView, "发起聊天")!!.parent as View).performClick()
        val (controller, list) = openChat(profile)

        await("the room") { servers.invites.chatRooms.isNotEmpty() }
        // The server's answer reaches the chat on the main thread a moment after the server made the room.
        val fragment = controller.get().supportFragmentManager.findFragmentById(com.iqiyi.cola.R.id.container) as ChatFragment
        await("the chat's room") { ChatFragment::class.java.getDeclaredField("chatRoomId").apply { isAccessible = true }.get(fragment) != null }
        send(controller.get(), "one")
        await("the first text sent") { chat.sent.size == 1 }
        send(controller.get(), "two")
        await("the two texts shown") { rows(list) == listOf("one", "two") }
        val room = servers.invites.chatRooms["${me.colaId}/${ann.colaId}"].toString()
        assertEquals(listOf(room to "one", room to "two"), chat.sent.map { it.chatRoomId to it.content })

        // Back on 消息, then 我的 → 聊天 (which reloads it): the chat has its row with the text sent; opened from there,
        // Ann's answer from her phone shows in it.
        user.back(controller.also { it.get().finish() })
        chatTab(0)
        user.tapTab("我的")
        val sessions = chatTab(0)
        await("the chat's row") { find(sessions, "two")?.isShown == true }
        (find(sessions, "two")!!.parent as View).performClick()
        val (_, again) = openChat(main)
        await("the texts kept") { rows(again) == listOf("one", "two") }
        chat.say(room, ann.colaId, "txt", "好啊，下午三点", null, null)
        await("Ann's answer in the open chat") { rows(again) == listOf("one", "two", "好啊，下午三点") }
    }

    @Test
    @Config(application = QYGameApp::class, shadows = [ShadowServiceBinding::class])
    fun aNewGroupsFirstMessageShowsAndItsInfoOpensFromTheChat() {
        val main = signIn("13900139074")
        val bob = servers.friends.person("cookie-bob").apply { colaId = "5353"; nickName = "Bob" }
        me.friends.add(bob.colaId)
        chatTab(0).findViewById<View>(com.iqiyi.cola.R.id.create_group).performClick()
        val create = user.open(main, CreateGroupOrAddMemberActivity::class.java).get()
        val root = create.window.decorView
        await("the friends to pick") { find(root, ann.nickName) != null && find(root, "Bob") != null }
        (find(root, ann.nickName)!!.parent as View).performClick()
        (find(root, "Bob")!!.parent as View).performClick()
        create.findViewById<View>(com.iqiyi.cola.R.id.complete_tv).performClick()
        await("the group made") { create.isFinishing }
        val (controller, list) = openChat(create)

        send(controller.get(), "hi all")
        await("the first message shown") { rows(list) == listOf("hi all") }
        val group = servers.friends.groups.values.single()
        assertEquals(listOf(group.chatRoomId to "hi all"), chat.sent.map { it.chatRoomId to it.content })

        controller.get().findViewById<View>(R.id.more).performClick()
        val info = user.open(controller.get(), GroupInfoActivity::class.java)
        assertEquals(group.chatRoomId, info.intent.getStringExtra(GroupInfoActivity.CHAT_ROOM_ID_TAG))

        // Renamed from its info screen, the group shows its new name there.
        info.get().findViewById<View>(com.iqiyi.cola.R.id.edit_group_name_rl).performClick()
        val rename = user.open(info.pause().get(), EditGroupNameActivity::class.java).get()
        rename.findViewById<EditText>(com.iqiyi.cola.R.id.edit_group_name_et).setText("Tea club")
        rename.findViewById<View>(com.iqiyi.cola.R.id.complete_tv).performClick()
        await("the rename screen closed") { rename.isFinishing && group.name == "Tea club" }
        assertEquals("Tea club", info.resume().get().findViewById<TextView>(com.iqiyi.cola.R.id.group_name_tv).text.toString())

        // Back on the 消息 list, the group's session opens a group chat.
        info.get().finish()
        user.back(controller.also { it.get().finish() })
        user.tapTab("我的")
        val sessions = chatTab(0)
        await("the group's session") { find(sessions, "Tea club")?.isShown == true }
        (find(sessions, "Tea club")!!.parent as View).performClick()
        val again = user.open(main, ChatActivity::class.java).get()
        assertEquals(group.chatRoomId to 1, again.chatRoomId to again.chatType)
    }

    /** 聊天 opened on 好友 (left there before), then 消息: back from a chat where a text was sent, Ann's row shows it. */
    @Test
    @Config(application = QYGameApp::class, shadows = [ShadowServiceBinding::class])
    fun aSentTextShowsOnItsRowWhenTheTabOpenedOnFriends() {
        val main = signIn("13900139076")
        servers.friends.addSession(me, ann, ROOM, "hello ${ann.nickName}", 0, System.currentTimeMillis())
        chatTab(1)
        user.tapTab("互动")
        val root = chatTab(0)
        await("Ann's session") { find(root, "hello ${ann.nickName}")?.isShown == true }
        (find(root, "hello ${ann.nickName}")!!.parent as View).performClick()
        val (controller, _) = openChat(main)
        send(controller.get(), "see you at nine")
        await("the text sent") { chat.sent.size == 1 }
        user.back(controller.also { it.get().finish() })
        await("the sent text on Ann's row") { find(root, "see you at nine")?.isShown == true }
    }

    /** In the background, a text from each of two friends posts its notification (her nickname, her words) and no other; a friend request after them, its own. */
    @Test
    @Config(application = QYGameApp::class, shadows = [ShadowServiceBinding::class])
    fun textsInTheBackgroundEachPostOneNotification() {
        signIn("13900139077")
        val mei = servers.friends.person("cookie-mei").apply { colaId = "5077"; nickName = "林晓梅" }
        servers.friends.addSession(me, ann, ROOM, "hi", 0, System.currentTimeMillis())
        servers.friends.addSession(me, mei, 880012, "hi", 0, System.currentTimeMillis())
        await("the app on the IM connector and the game socket") {
            servers.im.isOnline(me.passportId) && servers.gameSocket.isConnected(me.colaId.toLong()) }
        user.controller.pause().stop()
        // What the shade shows, as a set: the apps of this JVM's earlier tests still listen and post the same.
        val shade = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        fun shown() = shade.allNotifications.map { shadowOf(it).contentTitle to shadowOf(it).contentText }.toSet()

        chat.say("880012", mei.colaId, "txt", "今晚来一局五子棋吗", null, null)
        val texts = setOf("林晓梅" to "今晚来一局五子棋吗")
        await("林晓梅's notification") { shown() == texts }
        chat.say(ROOM.toString(), ann.colaId, "txt", "see you", null, null)
        await("Ann's notification") { shown() == texts + (ann.nickName to "see you") }
        servers.im.pushMessage("p5353", me.passportId, 0, "system", """{"itype":"system","from":5353,"to":${me.colaId},""" +
                """"nickName":"Bob","userIcon":"","msgContent":{"businessType":3,"sourceType":1}}""")
        await("the friend request's notification") {
            shown() == texts + (ann.nickName to "see you") + ("[Bob]" to "通过[找人]想加您为好友") }
        user.controller.restart().resume() // back in the app, whose home signs out after the test
    }

    private companion object {
        const val ROOM = 880011L
    }
}


package com.iqiyi.cola.group

import android.app.AlertDialog
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hyphenate.easeui.R
import com.iqiyi.cola.group.ui.CreateGroupOrAddMemberActivity
import com.iqiyi.cola.group.ui.EditGroupNameActivity
import com.iqiyi.cola.group.ui.GroupInfoActivity
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.main.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/**
 * A group's chat as a signed-in user reaches it from the launcher, on the start's whole back end: the group made on
 * the 消息 page opens its chat, titled with the group's name as its info screen shows it; renamed there, the chat
 * shows the new name, and 删除并退出 there closes the chat under it too and takes the group's row off 消息 for good
 * (back on it, and after 我的). (The group's first message, its session: ChatScreenTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class GroupChatFromLauncherTest {

    @get:Rule
    val user = LauncherUser()

    @Test
    fun theChatIsTitledWithTheGroupsNameAndClosesWhenTheUserQuits() {
        val main = user.signIn("13900139181")
        val friends = user.servers.friends
        val me = friends.person(user.servers.https.users.keys.single())
        listOf("Ann" to "4181", "Bob" to "5181").forEach { (name, id) ->
            friends.person("cookie-$name").apply { colaId = id; nickName = name }
            me.friends.add(id)
        }
        user.tapTab("聊天")
        main.findViewById<ViewPager>(com.iqiyi.cola.R.id.viewpager).currentItem = 0
        main.findViewById<View>(com.iqiyi.cola.R.id.create_group).performClick()
        val create = user.open(main, CreateGroupOrAddMemberActivity::class.java).get()
        val picks = create.window.decorView
        waitFor("the friends to pick") { find(picks, "Ann") != null && find(picks, "Bob") != null }
        listOf("Ann", "Bob").forEach { (find(picks, it)!!.parent as View).performClick() }
        create.findViewById<View>(com.iqiyi.cola.R.id.complete_tv).performClick()
        waitFor("the group made") { create.isFinishing }
        val chatPage = user.open(create, ChatActivity::class.java)
        val chat = chatPage.get()
        val title = chat.findViewById<TextView>(R.id.user_name)

        /** The group's info screen, opened from the chat's more button. */
        fun info(): ActivityController<GroupInfoActivity> {
            chat.findViewById<View>(R.id.more).performClick()
            return user.open(chat, GroupInfoActivity::class.java)
        }
        /** [info] closed: its result reaches the chat below it, as Android hands it back. */
        fun closed(info: ActivityController<GroupInfoActivity>) {
            waitFor("the info screen closed") { info.get().isFinishing }
            shadowOf(chat).receiveResult(info.intent, shadowOf(info.get()).resultCode, shadowOf(info.get()).resultIntent)
        }

        val first = info()
        assertEquals(first.get().findViewById<TextView>(com.iqiyi.cola.R.id.group_name_tv).text.toString(), title.text.toString())
        first.get().findViewById<View>(com.iqiyi.cola.R.id.edit_group_name_rl).performClick()
        val rename = user.open(first.pause().get(), EditGroupNameActivity::class.java).get()
        rename.findViewById<EditText>(com.iqiyi.cola.R.id.edit_group_name_et).setText("Tea club")
        rename.findViewById<View>(com.iqiyi.cola.R.id.complete_tv).performClick()
        waitFor("the rename screen closed") { rename.isFinishing }
        first.resume().get().findViewById<View>(com.iqiyi.cola.R.id.cancel_iv).performClick()
        closed(first)
        assertEquals("Tea club", title.text.toString())

        val second = info()
        second.get().findViewById<View>(com.iqiyi.cola.R.id.quit_group_rl).performClick()
        // The row's context menu, as its dialog lists it.
        val menu = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        menu.performItemClick(menu, (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == "删除并退出" }, 0)
        closed(second)
        assertTrue(chat.isFinishing)

        // Back on 消息, and again after 我的, the rows are reloaded (Ann's texts show) without the group's.
        val rows = main.findViewById<RecyclerView>(com.iqiyi.cola.R.id.session_rv)
        val ann = friends.person("cookie-Ann")
        friends.addSession(me, ann, 88181, "see you", 1, System.currentTimeMillis())
        user.back(chatPage)
        waitFor("Ann's row") { find(rows, "see you")?.isShown == true }
        assertEquals(1, rows.adapter!!.itemCount)
        user.tapTab("我的")
        user.servers.chat.say("88181", ann.colaId, "txt", "are you there", null, null)
        user.tapTab("聊天")
        waitFor("Ann's new text") { find(rows, "are you there")?.isShown == true }
        assertEquals(1, rows.adapter!!.itemCount)
    }
}

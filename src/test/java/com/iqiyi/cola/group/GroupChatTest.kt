/*
 * Runs the group screens of the app against FriendRoutes on the HTTPS server of StandInServers,
 * under SignedInApp. signIn seeds three people (me "100", Ann "200", Bob "300", with Ann and Bob
 * as my friends) and caches me as the app's user. Each test can therefore start the screen under
 * test directly and then check both its views and the group records that the routes keep. A later
 * screen is started from the intent the previous one fired, taken from nextStartedActivity, so the
 * test follows the app's own navigation. waitFor polls for results that arrive after the network
 * calls return.
 */
package com.iqiyi.cola.group

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.group.ui.CreateGroupOrAddMemberActivity
import com.iqiyi.cola.group.ui.EditGroupNameActivity
import com.iqiyi.cola.group.ui.GroupInfoActivity
import com.iqiyi.cola.group.ui.GroupMemberActivity
import com.iqiyi.cola.host.SignedInApp
import com.iqiyi.cola.host.find
import com.iqiyi.cola.host.waitFor
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.share.ShareChoiceItemLayout
import com.iqiyi.net.ApiConfig
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import standin.FriendRoutes
import standin.StandInServers

/**
 * Group chats: a group made from two friends (CreateGroupOrAddMemberActivity) opens its chat, and a friend is added
 * from the group's info screen;
 * GroupChatManager.syncGroupMembers stores the members in the user's chat database; the group's info screen
 * mutes it, offers to share it (WeChat or QQ) and quits it, its name is changed on EditGroupNameActivity, and
 * GroupMemberActivity lists the members.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SignedInApp::class)
class GroupChatTest {

    @get:Rule
    val servers = StandInServers()

    private val routes = FriendRoutes()
    /**
     * Set in signIn before every test; tests mutate this record's friends through it.
     */
    private lateinit var me: FriendRoutes.Person

    /**
     * The theme is set on the unstarted activity because setup runs onCreate, where the layout is
     * inflated, and a theme applied afterwards would not reach those views. setup then takes the
     * activity through create, start and resume.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(cls, intent)
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get()
    }

    /**
     * A getter rather than a stored value, so it always reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication() as QYGameApp

    @Before
    fun signIn() {
        // The routes go on the server before any screen is started, because the screens request
        // data as soon as they are created.
        routes.install(servers.https)
        me = routes.person("guest").apply { colaId = "100"; nickName = "me" }
        routes.person("ann").apply { colaId = "200"; nickName = "Ann" }
        routes.person("bob").apply { colaId = "300"; nickName = "Bob" }
        me.friends.add("200")
        me.friends.add("300")
        ApiConfig.baseUrl = "https://api.gameservice.example"
        // Caching colaId "100" makes the app act as "me". The chat database is later opened under
        // the same id.
        app.loginSource.cacheUser(User(colaId = "100", nickName = "me"))
    }

    @Test
    fun groupFromTwoFriendsOpensItsChatAndItsMembersAreStored() {
        val screen = start(CreateGroupOrAddMemberActivity::class.java, Intent(app, CreateGroupOrAddMemberActivity::class.java)
                .putExtra(CreateGroupOrAddMemberActivity.TYPE_TAG, CreateGroupOrAddMemberActivity.createType)
                .putExtra(CreateGroupOrAddMemberActivity.CHAT_ROOM_ID_TAG, ""))
        val root = screen.findViewById<View>(android.R.id.content)
        waitFor("the friends to pick") { find(root, "Ann") != null && find(root, "Bob") != null }
        (find(root, "Ann")!!.parent as View).performClick()
        (find(root, "Bob")!!.parent as View).performClick()
        screen.findViewById<View>(R.id.complete_tv).performClick()

        waitFor("the group chat") { screen.isFinishing }
        // single() fails if the creation made no group or more than one. The member order then
        // checks that the creator comes first, followed by the friends in the order they were
        // picked.
        val group = routes.groups.values.single()
        assertEquals(listOf("100", "200", "300"), group.members)
        // The create screen started the chat through the application, so its intent is taken from
        // the app's shadow. It must carry the room id of the group the routes just made.
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(group.chatRoomId, chat.getStringExtra("chatRoomId"))
        assertEquals(1, chat.getIntExtra("chatType", 0))

        var synced: List<Long>? = null
        // The callback arrives after the members' request returns, so synced stays null until
        // waitFor sees it set.
        GroupChatManager.getInstance(app).syncGroupMembers(group.chatRoomId) { users -> synced = users.map { it.userId } }
        waitFor("the synced members") { synced != null }
        assertEquals(setOf(100L, 200L, 300L), synced!!.toSet())
        // Read back from the user's chat database (off the main thread, as Room wants).
        var stored: Set<String?>? = null
        // The join is capped at five seconds. If the read does not finish, stored is still null
        // and the assertion below fails instead of hanging.
        Thread { stored = ChatDatabase.getInstance(Pair(app, "100")).chatGroupUserRelationDao.findRoomUsers(group.chatRoomId).orEmpty().filterNotNull().map { it.nickName }.toSet() }
                .apply { start(); join(5_000) }
        assertEquals(setOf("me", "Ann", "Bob"), stored)
    }

    @Test
    fun aFriendAddedFromTheGroupInfoJoinsTheGroup() {
        // The group is preset with two members, and the count extra of 2 agrees with that. Bob is
        // the only friend left to add.
        val group = FriendRoutes.Group("778", "me、Ann").also { routes.groups["778"] = it; it.members.addAll(listOf("100", "200")) }
        val info = start(GroupInfoActivity::class.java, Intent(app, GroupInfoActivity::class.java)
                .putExtra(GroupInfoActivity.CHAT_ROOM_ID_TAG, "778").putExtra(GroupInfoActivity.CHAT_ROOM_NUM_TAG, 2))
        // The add tile comes after the members' tiles.
        val tiles = info.findViewById<ViewGroup>(R.id.contact_fl)
        tiles.getChildAt(tiles.childCount - 1).performClick()
        // Started from the intent the info screen fired, so the add screen gets the room id and
        // mode that the info screen chose.
        val add = start(CreateGroupOrAddMemberActivity::class.java, shadowOf(app).nextStartedActivity)
        val root = add.findViewById<View>(android.R.id.content)
        waitFor("the friends to pick") { find(root, "Bob") != null }
        (find(root, "Bob")!!.parent as View).performClick()
        add.findViewById<View>(R.id.complete_tv).performClick()
        waitFor("the add screen closed") { add.isFinishing }
        // group.members is the same list the routes change, so Bob's "300" shows up after the two
        // seeded ids.
        assertEquals(listOf("100", "200", "300"), group.members)
    }

    @Test
    fun groupInfoMutesRenamesListsAndQuits() {
        val group = FriendRoutes.Group("777", "me、Ann、Bob").also { routes.groups["777"] = it; it.members.addAll(listOf("100", "200", "300")) }
        val info = start(GroupInfoActivity::class.java, Intent(app, GroupInfoActivity::class.java)
                .putExtra(GroupInfoActivity.CHAT_ROOM_ID_TAG, "777").putExtra(GroupInfoActivity.CHAT_ROOM_NUM_TAG, 3))
        val root = info.findViewById<View>(android.R.id.content)
        waitFor("the members' tiles") { find(root, "Ann") != null && find(root, "Bob") != null }

        // Setting isChecked fires the switch's listener, which sends the mute request; the routes
        // record 1 under my id "100".
        info.findViewById<SwitchButton>(R.id.not_disturb_switch).isChecked = true
        waitFor("the group muted") { group.notDisturb["100"] == 1 }

        // The share dialog offers WeChat and QQ.
        info.findViewById<View>(R.id.group_information_share).performClick()
        // Idling lets the share dialog's fragment transaction run before the fragment is looked up
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val share = info.supportFragmentManager.findFragmentByTag("ShareDialogFragment")!!.view!!
        assertEquals(listOf("分享到微信", "分享到QQ"), listOf(R.id.weixin, R.id.qq).map {
            share.findViewById<ShareChoiceItemLayout>(it).choiceItem!!.text.toString() })
        share.findViewById<View>(R.id.cancel).performClick()

        info.findViewById<View>(R.id.edit_group_name_rl).performClick()
        val rename = start(EditGroupNameActivity::class.java, shadowOf(app).nextStartedActivity)
        rename.findViewById<EditText>(R.id.edit_group_name_et).setText("Tea club")
        rename.findViewById<View>(R.id.complete_tv).performClick()
        waitFor("the new name") { group.name == "Tea club" }
        waitFor("the rename screen closed") { rename.isFinishing }

        val members = start(GroupMemberActivity::class.java, Intent(app, GroupMemberActivity::class.java)
                .putExtra(EditGroupNameActivity.GROUP_ID_TAG, "777"))
        // The adapter is attached only once the members have loaded, so a non-null adapter marks
        // the list as ready.
        waitFor("the member list") { members.findViewById<android.support.v7.widget.RecyclerView>(R.id.member_rv).adapter != null }
        assertTrue(members.findViewById<TextView>(R.id.group_member_number_tv).text.contains("3"))

        // Calls the handler directly with a RoboMenuItem instead of opening the long-press menu.
        // Quitting must drop "100" from the group and finish with RESULT_OK for the screen below.
        info.onContextItemSelected(RoboMenuItem(R.id.quit_group))
        waitFor("the info screen closed") { info.isFinishing }
        assertFalse(group.members.contains("100"))
        assertEquals(Activity.RESULT_OK, shadowOf(info).resultCode)
    }
}

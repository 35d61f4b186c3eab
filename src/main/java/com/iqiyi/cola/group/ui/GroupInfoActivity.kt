/*
 * Shows a group chat's detail screen: the group name, the do-not-disturb switch and a grid of
 * member avatars, with actions to rename, share, list all members, add members and leave the
 * group. onCreate reads the room id and member count from the intent, draws blank placeholder
 * cells and wires every click handler. onResume then loads the current user, the name, the mute
 * state and the real member list, and rebuilds the grid. Network calls reuse one Retrofit client
 * per base URL kept in ApiClient.clients, and mute and quit results are written back to the
 * per-user ChatDatabase. currentUser is filled asynchronously, so readers fall back when it is
 * still null.
 */
package com.iqiyi.cola.group.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatGroupUserRelation
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.friends.GroupInfoCache
import com.iqiyi.cola.friends.widget.GroupIconGenerator
import com.iqiyi.cola.group.GroupChatManager
import com.iqiyi.cola.group.a.GroupChatApi
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.User
import com.iqiyi.cola.share.ShareChoiceDialog
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.util.toast
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.ApiClient
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import com.iqiyi.view.ImageCircleView
import com.suke.widget.SwitchButton
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_group_info.*
import okhttp3.Interceptor
import retrofit2.Retrofit

class GroupInfoActivity : BaseActivity() {

    /**
     * Set only when queryUserInfo2 emits in onResume; until then the share dialog gets 0L and the
     * mute listener opens the database with an empty colaId.
     */
    private var currentUser: User? = null

    companion object {
        /**
         * Cap on avatar cells drawn by showMembers. With 20 members, 14 cells plus the add cell
         * are drawn and the view-all row is shown; with 14 or fewer, every member is drawn and the
         * row is hidden.
         */
        val MAX_VISIBLE_MEMBERS = 14
        /**
         * Intent extra key for the room id, read in onCreate and also passed on to
         * CreateGroupOrAddMemberActivity.
         */
        val CHAT_ROOM_ID_TAG = "chat_room_id_tag"
        /**
         * Intent extra key for the member count, used only to lay out placeholder cells before the
         * real list arrives.
         */
        val CHAT_ROOM_NUM_TAG = "CHAT_ROOM_NUM"
    }

    /**
     * Sends the new mute state to the server. On success it copies the state into the local room
     * row and GroupInfoCache; on failure it flips the switch back. It holds the activity to read
     * chatRoomId and currentUser at the time of the toggle.
     */
    class NotDisturbSwitchListener(private val activity: GroupInfoActivity) : SwitchButton.OnCheckedChangeListener {

        override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
            // The server takes an int flag: 1 for muted, 0 for not muted; onResume reads the same
            // encoding back.
            var disturbInt = 0
            if (isChecked) {
                disturbInt = 1
            }

            // reuse the cached Retrofit client for the base URL, or build and cache a new one
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.baseUrl
            var clientPair = ApiClient.clients[baseUrl]
            if (clientPair == null) {
                val client = ApiClient.createClient(*interceptors)
                val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                        .addCallAdapterFactory(RxCallAdapterFactory.create()).build()
                clientPair = Pair(client, retrofit)
                ApiClient.clients.put(baseUrl, clientPair)
            }
            // Logs how many clients are cached after the lookup, so a growing count means new base
            // URLs.
            Logger.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
            val groupChatApi = clientPair.second.create(GroupChatApi::class.java)


            groupChatApi.setNotDisturb(activity.chatRoomId, disturbInt)
                    .toResult()
                    .subscribe({
                        // observeOn(Schedulers.io()) placed before map makes the database lookup
                        // and update run off the main thread.
                        Single.just(activity.chatRoomId)
                                .observeOn(Schedulers.io())
                                .map {
                                    // The database is chosen by the pair of app context and the
                                    // user's colaId, with an empty string if currentUser has not
                                    // loaded yet.
                                    val room = ChatDatabase.getInstance(Pair(activity.applicationContext, activity.currentUser?.colaId ?: "")).chatRoomDao
                                            .findRoom(it)

                                    // If the room has no local row, nothing is written and the
                                    // cache is left alone, although the server already holds the
                                    // new state.
                                    if (room != null) {

                                        room.isMuted = disturbInt == 1

                                        ChatDatabase.getInstance(Pair(activity.applicationContext, activity.currentUser?.colaId ?: "")).chatRoomDao
                                                .update(room)

                                        // Keeps the in-memory group status in step with the stored
                                        // isMuted flag.
                                        GroupInfoCache.INSTANCE.setGroupStatus(activity.chatRoomId, room.isMuted)
                                    }
                                }
                                .subscribe({}, {})
                    }, {
                        // The listener is detached before reverting so that setting isChecked back
                        // does not call onCheckedChanged again and send a second request. Example:
                        // the user turns muting on, the request fails, and the switch returns to
                        // off with no extra call; the listener is then reattached.
                        view.setOnCheckedChangeListener(null)

                        view.isChecked = !isChecked
                        view.setOnCheckedChangeListener(this)
                    })
        }
    }

    /**
     * Runs on every return to the screen, for example after renaming or adding members, so the
     * name, switch and grid are reloaded each time.
     */
    override fun onResume() {
        super.onResume()
        (applicationContext as QYGameApp).loginSource.queryUserInfo2().subscribe(object : Consumer<User> {
            override fun accept(t: User) {
                currentUser = t
            }

        }, Consumer<Throwable> { it.printStackTrace() })


        // The name comes from GroupInfoCache, not the server, and is reread on every resume.
        group_name_tv.text = GroupInfoCache.INSTANCE.getGroupName(chatRoomId)

        // reuse the cached Retrofit client for the base URL, or build and cache a new one
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create()).build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients.put(baseUrl, clientPair)
        }
        Logger.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        val groupChatApi = clientPair.second.create(GroupChatApi::class.java)
        groupChatApi.getGroupInfos(chatRoomId)
                .toResult()
                .subscribe({
                    it.apply {
                        // Only the first returned entry is read; notDisturb == 1 turns the switch
                        // on.
                        not_disturb_switch.isChecked = get(0).notDisturb == 1
                    }
                }, {
                    // The switch keeps its current state; a server error shows its message.
                    if (it is ApiException) {
                        toast(it.errMessage)
                    }
                })
        val layoutInflater = LayoutInflater.from(this)
        // Avatar side in pixels: screen width minus 35dp, split into 5 columns, minus 20dp.
        // Example: a 1080px screen at density 3 gives (1080 - 105) / 5 = 195, then 195 - 60 =
        // 135px.
        val dw = (ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 35f)) / 5 - DensityUtils.dp2px(this, 20f)

        // Callback given to syncGroupMembers. It posts to the UI thread, whichever thread calls
        // it, and does nothing once the activity is destroyed, since the views would no longer be
        // usable.
        val showMembers: (List<ChatRoomUser>) -> Unit = {
            runOnUiThread {
                if (isDestroyed) {
                    return@runOnUiThread
                }
                val listChatRoomUser = mutableListOf<ChatRoomUser>()
                listChatRoomUser.addAll(it)
                // The title shows the full member count, not the number of cells drawn.
                group_info_tv.text = resources.getString(R.string.group_info_title_template, it.size.toString())
                val shownMembers = mutableListOf<ChatRoomUser>()
                if (listChatRoomUser.size > MAX_VISIBLE_MEMBERS) {
                    shownMembers.addAll(listChatRoomUser.subList(0, MAX_VISIBLE_MEMBERS))
                    view_member_rl.visibility = View.VISIBLE
                } else {
                    shownMembers.addAll(listChatRoomUser)
                    view_member_rl.visibility = View.GONE
                }
                // Removes the placeholders from onCreate or the cells from an earlier resume;
                // without this, each resume would append a second set of avatars.
                contact_fl.removeAllViews()

                for (item in shownMembers) {


                    // Inflated with no parent, so the icon size is forced by writing dw straight
                    // into its layout params.
                    val localView = layoutInflater.inflate(com.iqiyi.cola.R.layout.group_info_contact_item, null, false)
                    localView.findViewById<TextView>(com.iqiyi.cola.R.id.nick_name_tv).text = item.nickName
                    localView.findViewById<ImageCircleView>(com.iqiyi.cola.R.id.user_icon_icv).layoutParams.width = dw
                    localView.findViewById<ImageCircleView>(com.iqiyi.cola.R.id.user_icon_icv).layoutParams.height = dw
                    // default_icon is shown while loading and also when the image fails to load.
                    GlideApp.with(this@GroupInfoActivity).load(item.userIcon)
                            .placeholder(ContextCompat.getDrawable(this@GroupInfoActivity, R.drawable.default_icon))
                            .error(ContextCompat.getDrawable(this@GroupInfoActivity, R.drawable.default_icon))
                            .into(localView.findViewById<ImageCircleView>(com.iqiyi.cola.R.id.user_icon_icv))
                    localView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            (application as QYGameApp).loginSource.queryUserInfo2().subscribe(object : Consumer<User> {
                                override fun accept(t: User) {
                                    if (t.colaId.equals(item.userId.toString())) {
                                        UserProfileActivity.launch(this@GroupInfoActivity, item.userId.toString(), false)
                                    } else {
                                        UserProfileActivity.launch(this@GroupInfoActivity, item.userId.toString(), true, RoomCategory.CHATGROUP)
                                    }
                                }
                            }, Consumer<Throwable> { })
                        }

                    })
                    contact_fl.addView(localView)
                }
                // The add-member cell always comes last, after at most 14 member cells, and uses
                // the same size dw.
                val localViewAdd = layoutInflater.inflate(com.iqiyi.cola.R.layout.group_info_contact_add, null, false)
                localViewAdd.findViewById<ImageCircleView>(com.iqiyi.cola.R.id.add_contact_icv).layoutParams.width = dw
                localViewAdd.findViewById<ImageCircleView>(com.iqiyi.cola.R.id.add_contact_icv).layoutParams.height = dw
                localViewAdd.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        // Opens the member picker in add mode for this room, the same as the
                        // handler set in onCreate.
                        val intent = Intent(this@GroupInfoActivity, CreateGroupOrAddMemberActivity::class.java)
                        intent.putExtra(CreateGroupOrAddMemberActivity.TYPE_TAG, CreateGroupOrAddMemberActivity.addType)
                        intent.putExtra(CHAT_ROOM_ID_TAG, chatRoomId)
                        startActivity(intent)

                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
                    }

                })
                contact_fl.addView(localViewAdd)

            }
        }

        // The grid only changes when syncGroupMembers invokes showMembers; until then the onCreate
        // placeholders stay.
        GroupChatManager.getInstance(this).syncGroupMembers(chatRoomId, showMembers)
    }

    /**
     * Empty until onCreate reads the intent, and stays empty if the extra is missing; every
     * request and database call uses it.
     */
    private var chatRoomId: String = ""

    /**
     * Taken from the intent; 0 if absent, which draws no placeholders.
     */
    private var memberCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read before the layout is built, because every handler set below captures this value.
        chatRoomId = intent.getStringExtra(CHAT_ROOM_ID_TAG) ?: ""
        setContentView(R.layout.activity_group_info)


        memberCount = intent.getIntExtra(CHAT_ROOM_NUM_TAG, 0)
        val dw = (ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 35f)) / 5 - DensityUtils.dp2px(this, 20f)
        val localViewAdd = this.layoutInflater.inflate(R.layout.group_info_contact_add, null, false)
        // Applies the same threshold as showMembers to the intent count, so the view-all row is
        // already right before the member list arrives.
        if (memberCount > MAX_VISIBLE_MEMBERS) {
            view_member_rl.visibility = View.VISIBLE
        } else {
            view_member_rl.visibility = View.GONE
        }
        // One blank, sized cell per expected member so the grid keeps its height; the range is
        // empty when the count is 0.
        for (item in 1..memberCount) {
            val localView = this.layoutInflater.inflate(R.layout.group_info_contact_item, null, false)
            localView.findViewById<ImageCircleView>(com.iqiyi.cola.R.id.user_icon_icv).layoutParams.width = dw
            localView.findViewById<ImageCircleView>(com.iqiyi.cola.R.id.user_icon_icv).layoutParams.height = dw
            contact_fl.addView(localView)
        }
        localViewAdd.findViewById<ImageCircleView>(com.iqiyi.cola.R.id.add_contact_icv).layoutParams.width = dw
        localViewAdd.findViewById<ImageCircleView>(com.iqiyi.cola.R.id.add_contact_icv).layoutParams.height = dw
        localViewAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@GroupInfoActivity, CreateGroupOrAddMemberActivity::class.java)
                intent.putExtra(CreateGroupOrAddMemberActivity.TYPE_TAG, CreateGroupOrAddMemberActivity.addType)
                intent.putExtra(CHAT_ROOM_ID_TAG, chatRoomId)
                startActivity(intent)

                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)

            }

        })
        // This add cell and the placeholders are removed by showMembers' removeAllViews once real
        // data arrives.
        contact_fl.addView(localViewAdd)

        GlideApp.with(cancel_iv).load(R.drawable.message_button_back)
                .into(cancel_iv)

        // Goes through the overridden onBackPressed so closing uses the slide-out animation.
        cancel_iv.setOnClickListener {
            onBackPressed()
        }

        view_member_rl.setOnClickListener {
            val intent = Intent(this@GroupInfoActivity, GroupMemberActivity::class.java)
            // The member screen reads the room id under EditGroupNameActivity.GROUP_ID_TAG, not
            // CHAT_ROOM_ID_TAG.
            intent.putExtra(EditGroupNameActivity.GROUP_ID_TAG, chatRoomId)

            startActivity(intent)
        }


        GlideApp.with(group_information_share).load(R.drawable.group_information_share)
                .into(group_information_share)
        group_information_share.setOnClickListener {

            // The room id is passed as a Long; the user id is the numeric colaId, or 0L if
            // currentUser is not loaded or its colaId does not parse as a number.
            ShareChoiceDialog.newInstance(true, chatRoomId.toLong(), currentUser?.colaId?.toLongOrNull() ?: 0L).show(supportFragmentManager, "ShareDialogFragment")
        }

        edit_group_name_rl.setOnClickListener {
            val intent = Intent(this@GroupInfoActivity, EditGroupNameActivity::class.java)
            intent.putExtra(EditGroupNameActivity.GROUP_ID_TAG, chatRoomId)
            // Passes the name currently on screen, so the edit screen starts from what the user
            // sees.
            intent.putExtra(EditGroupNameActivity.GROUP_NAME_TAG, group_name_tv.text.toString())
            startActivity(intent)
        }


        // The listener keeps a reference to this activity so it can read the room id and user at
        // toggle time.
        val listener = NotDisturbSwitchListener(this)
        not_disturb_switch.setOnCheckedChangeListener(listener)

        /**
         * quit group
         */
        quit_group_rl.setOnClickListener {
            // A plain tap opens the context menu. The registration below routes its creation to
            // onCreateContextMenu and the choice to onContextItemSelected.
            quit_group_rl.showContextMenu()
        }
        quit_group_rl.setOnCreateContextMenuListener(this)

        GlideApp.with(goIV1).load(R.drawable.gr_go)
                .into(goIV1)

        GlideApp.with(goIV2).load(R.drawable.gr_go)
                .into(goIV2)
    }

    /**
     * Fills the quit menu from group_info_menu; the selection is handled in onContextItemSelected.
     */
    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {

        menuInflater.inflate(R.menu.group_info_menu, menu)

        super.onCreateContextMenu(menu, v, menuInfo)
    }

    /**
     * Leaving the group first asks the server to remove the member. Only on success does it run
     * local cleanup on the io scheduler. On the main thread it then deletes the group icon, sets
     * RESULT_OK and closes. A server error shows a toast and keeps the screen open.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.quit_group) {

            // reuse the cached Retrofit client for the base URL, or build and cache a new one
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.baseUrl
            var clientPair = ApiClient.clients[baseUrl]
            if (clientPair == null) {
                val client = ApiClient.createClient(*interceptors)
                val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                        .addCallAdapterFactory(RxCallAdapterFactory.create()).build()
                clientPair = Pair(client, retrofit)
                ApiClient.clients.put(baseUrl, clientPair)
            }
            Logger.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
            val groupChatApi = clientPair.second.create(GroupChatApi::class.java)
            groupChatApi.deleteChatRoomMember(chatRoomId, "15")
                    .toResult()
                    .subscribe({
                        (application as QYGameApp).loginSource.queryUserInfo2()
                                .subscribe(object : Consumer<User> {
                                    override fun accept(user: User) {


                                        // The user is carried through the chain so each database
                                        // call opens that user's database by colaId.
                                        Single.just(user)
                                                .observeOn(Schedulers.io())
                                                .map {
                                                    val relation = ChatGroupUserRelation()

                                                    relation.apply {
                                                        chatRoomId = this@GroupInfoActivity.chatRoomId.toLong()
                                                        // The user id must be present and numeric; user.id is
                                                        // force-unwrapped throughout this block.
                                                        colaId = user.colaId.toLong()
                                                    }
                                                    // Deletes every stored session for this room,
                                                    // whichever account owns it.
                                                    ChatDatabase.getInstance(Pair(this@GroupInfoActivity, user.colaId)).chatSessionDao.findAll().filterNotNull()
                                                            .filter { session -> session.chatRoomId == chatRoomId.toLong() }
                                                            .forEach { session -> ChatDatabase.getInstance(Pair(this@GroupInfoActivity, user.colaId)).chatSessionDao.delete(session) }
                                                    // Removes the room row itself by numeric id.
                                                    ChatDatabase.getInstance(Pair(this@GroupInfoActivity, user.colaId)).chatRoomDao.deleteById(chatRoomId.toLong())


                                                    // The user-group relation is looked up by room and
                                                    // user, then deleted by its own row id; if none
                                                    // exists, nothing happens.
                                                    val entity = ChatDatabase.getInstance(Pair(this@GroupInfoActivity, user.colaId)).chatGroupUserRelationDao.findRelation(chatRoomId.toLong(), user.colaId.toLong())
                                                    if (entity != null) {
                                                        ChatDatabase.getInstance(Pair(this@GroupInfoActivity, user.colaId)).chatGroupUserRelationDao.deleteById(entity.id)
                                                    }
                                                    // Second pass limited to sessions owned by this user
                                                    // for this room; only the first match is deleted.
                                                    val chatSessionInfoList = ChatDatabase.getInstance(Pair(this@GroupInfoActivity, user.colaId)).chatSessionDao.findAll().filterNotNull()
                                                            .filter { session -> session.myColaId == user.colaId.toLong() && session.chatRoomId == chatRoomId.toLong() }

                                                    if (chatSessionInfoList != null && chatSessionInfoList.isNotEmpty()) {
                                                        ChatDatabase.getInstance(Pair(this@GroupInfoActivity, user.colaId)).chatSessionDao.delete(chatSessionInfoList[0])
                                                    }

                                                    // Returns the same user so the main-thread
                                                    // subscriber receives it.
                                                    it

                                                }
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(object : Consumer<User> {
                                                    override fun accept(t: User) {
                                                        // Runs on the main thread after cleanup; RESULT_OK
                                                        // tells the caller that the group was left.
                                                        GroupIconGenerator.deleteIcon(this@GroupInfoActivity, chatRoomId)
                                                        setResult(RESULT_OK)
                                                        onBackPressed()


                                                    }
                                                }, object : Consumer<Throwable> {
                                                    override fun accept(t: Throwable) {
                                                        // If local cleanup fails, the screen still closes,
                                                        // but without setting RESULT_OK.
                                                        onBackPressed()
                                                    }
                                                })
                                    }
                                }, Consumer<Throwable> { })
                    }, {
                        // Only ApiException errors carry a message to show; other failures are
                        // silent.
                        if (it is ApiException) {
                            toast(it.errMessage)
                        }
                    })
        }

        return super.onContextItemSelected(item)
    }

    /**
     * Every close path, including the back icon and the end of quitting, finishes here with a
     * slide animation that mirrors the opening one.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
    }
}

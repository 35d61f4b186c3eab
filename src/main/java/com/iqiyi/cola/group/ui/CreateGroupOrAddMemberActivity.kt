/*
 * Lets the user pick friends from an indexed contact list, then either opens a chat or adds them
 * to an existing group room, depending on the type extra read in onCreate. onCreate reads the
 * intent, loads the current user, builds the selected-contacts strip and fetches contacts; the
 * fetched list goes through showContacts, which wires the contact adapter, the sticky section
 * headers and the side index bar. Picking contacts fills SelectedContactAdapter through a
 * callback, and the complete button sends the selected ids to the group API. Every Rx subscription
 * is held in one CompositeDisposable that onDestroy clears.
 */
package com.iqiyi.cola.group.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatRoom
import com.iqiyi.cola.friends.GroupInfoCache
import com.iqiyi.cola.group.a.GroupChatApi
import com.iqiyi.cola.group.a.GroupInfoResponse
import com.iqiyi.cola.group.item.MemberIndexItem
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.Pageable
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import com.kaopiz.kprogresshud.KProgressHUD
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_create_group.*
import okhttp3.Interceptor
import retrofit2.Retrofit

/**
 * Create group or add member, depending on the type passed in the intent.
 * With [createType] it creates a group, with [addType] it adds members to the group [CHAT_ROOM_ID_TAG].
 */
class CreateGroupOrAddMemberActivity : PushDispatchActivity() {
    /**
     * Holds the user lookup, the contact fetch and the create/add requests, so onDestroy can
     * dispose all of them at once.
     */
    private val disposables = CompositeDisposable()

    private var progressHud: KProgressHUD? = null
    /**
     * Horizontal strip of picked contacts; its data is the source of member ids when the complete
     * button is pressed.
     */
    private var selectedAdapter: SelectedContactAdapter? = null
    private var contactAdapter: ContactSelectAdapter? = null
    private var chatSdkManager: ChatService? = null
    /**
     * Stays null until the user lookup in onCreate succeeds, so a fast click on complete sends an
     * empty first nickname and a null currentUserInfo extra.
     */
    private var currentUser: User? = null

    /**
     * Starts as createType and is replaced in onCreate; any value other than createType or addType
     * makes the complete button and the contact fetch do nothing.
     */
    private var type: String = createType
    /**
     * Only read in add mode, where it names the room whose members are loaded and extended; it
     * stays empty when the extra is absent.
     */
    private var chatRoomId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing type extra falls back to create mode, so callers only need to pass TYPE_TAG
        // for adding members.
        type = intent.getStringExtra(TYPE_TAG) ?: createType
        chatRoomId = intent.getStringExtra(CHAT_ROOM_ID_TAG) ?: ""

        setContentView(R.layout.activity_create_group)

        chatSdkManager = ChatService.getInstance()

        // If the lookup fails, the screen is closed.
        disposables.add(
                loginSource.queryUserInfo2().
                        subscribe({ user -> currentUser = user }, { e ->
                            Logger.info("create_group", "query user failed: ${e.message}")
                            // Closes the screen on lookup failure, since the later steps read
                            // currentUser for nicknames, extras and the database key.
                            finish()
                        })
        )

        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setCancellable(false)

        GlideApp.with(cancel_iv).load(R.drawable.message_button_back).into(cancel_iv)
        cancel_iv.setOnClickListener { onBackPressed() }

        GlideApp.with(empty_state_friend).load(R.drawable.empty_state_friend).into(empty_state_friend)

        // Builds the selected member ids and a name list for the new group before branching on the
        // mode.
        complete_tv.setOnClickListener {
            val memberIds = ArrayList<Long>()
            val nicknamesList = ArrayList<String>()
            // The current user's nickname always comes first, and the ids list does not include
            // the current user.
            nicknamesList.add(currentUser?.nickName ?: "")

            // Each selected contact adds its id, which toLong turns into a Long and which throws
            // NumberFormatException if colaId is not numeric.
            selectedAdapter?.data?.forEach { item ->
                memberIds.add(item.user.colaId.toLong())
                // Caps names at four including the current user: with five contacts selected, the
                // list holds the current user plus the first three picked, joined later with "、".
                if (nicknamesList.size < 4) {
                    nicknamesList.add(item.user.nickName ?: "")
                }
            }

            if (type == createType) {

                // Exactly one picked contact opens a one-to-one chat with that user instead of
                // calling the create-group API.
                if (memberIds.size == 1) {
                    val extras = Bundle()
                    extras.putParcelable("userInfoOpp", selectedAdapter?.data?.get(0)?.user)
                    extras.putParcelable("currentUserInfo", currentUser)

                    val intent = Intent(this, ChatActivity::class.java)
                    intent.putExtras(extras)
                    startActivity(intent)
                    finish()
                } else {
                    progressHud?.show()

                    // Looks up a cached OkHttp client and Retrofit pair by base URL; on a miss it
                    // builds one with no extra interceptors, a Gson converter with BooleanAdapter
                    // for Boolean fields, and the Rx call adapter, then stores it so later calls
                    // reuse it.
                    val interceptors = arrayOf<Interceptor>()
                    val baseUrl = ApiConfig.baseUrl
                    var clientPair = ApiClient.clients[baseUrl]
                    if (clientPair == null) {
                        val client = ApiClient.createClient(*interceptors)
                        val retrofit = Retrofit.Builder()
                                .baseUrl(baseUrl)
                                .client(client)
                                .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                        .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                                        .create()))
                                .addCallAdapterFactory(RxCallAdapterFactory.create())
                                .build()
                        clientPair = Pair(client, retrofit)
                        ApiClient.clients[baseUrl] = clientPair!!
                    }
                    Logger.info("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")

                    // Sends the selected ids as one comma-separated string, such as "101,102,103".
                    disposables.add(clientPair!!.second.create(GroupChatApi::class.java)
                            .createChatGroup(memberIds.joinToString(","), "v3.1.0")
                            .toResult(true)
                            .subscribe({ response ->
                                progressHud?.dismiss()
                                // Caches the group under the joined nicknames as its name, with an
                                // empty id when the response carries no chatRoomId.
                                GroupInfoCache.INSTANCE.saveGroupInfo(GroupInfoResponse(
                                        nicknamesList.joinToString("、"), response.chatRoomId ?: "", 0, response.chatRoomMembers))
                                // The room row tells the group from a single chat (ChatActivity, EditGroupNameActivity).
                                val room = ChatRoom().apply { id = response.chatRoomId?.toLongOrNull() ?: 0; type = nicknamesList.joinToString("、") }
                                // The insert runs on the io scheduler and is not awaited, so
                                // ChatActivity starts while the row may still be being written;
                                // the database is chosen by the current user's id, or an empty key
                                // if the user was not loaded.
                                Schedulers.io().scheduleDirect { ChatDatabase.getDatabase(Pair(applicationContext, currentUser?.colaId ?: "")).chatRoomDao.insert(room) }

                                val extras = Bundle()
                                // chatType 1 together with chatRoomId tells ChatActivity to open
                                // the new group.
                                extras.putInt("chatType", 1)
                                extras.putParcelable("currentUserInfo", currentUser)
                                extras.putString("chatRoomId", response.chatRoomId)

                                val intent = Intent(this, ChatActivity::class.java)
                                intent.putExtras(extras)
                                startActivity(intent)
                                finish()
                            }, { e ->
                                progressHud?.dismiss()
                                // Only ApiException shows its message; any other error just hides
                                // the progress HUD and leaves the screen open for another try.
                                if (e is ApiException) {
                                    Toast.makeText(this, e.errMessage, Toast.LENGTH_LONG).show()
                                }
                            }))
                }
            } else if (type == addType) {
                progressHud?.show()

                // Same client lookup and caching as in the create branch.
                val interceptors = arrayOf<Interceptor>()
                val baseUrl = ApiConfig.baseUrl
                var clientPair = ApiClient.clients[baseUrl]
                if (clientPair == null) {
                    val client = ApiClient.createClient(*interceptors)
                    val retrofit = Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                    .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                                    .create()))
                            .addCallAdapterFactory(RxCallAdapterFactory.create())
                            .build()
                    clientPair = Pair(client, retrofit)
                    ApiClient.clients[baseUrl] = clientPair!!
                }
                Logger.info("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")

                // Adds the selected ids to chatRoomId, and the screen closes only once the server
                // confirms.
                disposables.add(clientPair!!.second.create(GroupChatApi::class.java)
                        .addChatRoomMember(memberIds.joinToString(","), chatRoomId, "v3.1.0")
                        .toResult(true)
                        .subscribe({ _ ->
                            progressHud?.dismiss()
                            finish()
                        }, { e ->
                            progressHud?.dismiss()
                            if (e is ApiException) {
                                Toast.makeText(this, e.errMessage, Toast.LENGTH_LONG).show()
                            }
                        }))
            }
        }

        // Whenever SelectedContactAdapter runs this callback, the contact list is redrawn and the
        // complete button is switched between its disabled form and a count label.
        selectedAdapter = SelectedContactAdapter(this,
                arrayListOf(),
                {
                    contactAdapter?.notifyDataSetChanged()
                    if (selectedAdapter?.data?.size == 0) {
                        please_select_tv.visibility = View.VISIBLE
                        complete_disabled_tv.visibility = View.VISIBLE
                        complete_tv.visibility = View.GONE
                    } else {
                        please_select_tv.visibility = View.GONE
                        complete_disabled_tv.visibility = View.GONE
                        complete_tv.visibility = View.VISIBLE
                        // The template receives the count as a string, so three selections fill it
                        // with "3".
                        complete_tv.text = resources.getString(R.string.group_select_friend_complete_template,
                                selectedAdapter?.data?.size.toString())
                    }
                })

        selected_rv.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        selected_rv.adapter = selectedAdapter

        // Add mode marks friends who are already room members, while create mode lists every
        // friend as unmarked.
        if (type == addType) {
            // Same client lookup and caching as in the complete handler.
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.baseUrl
            var clientPair = ApiClient.clients[baseUrl]
            if (clientPair == null) {
                val client = ApiClient.createClient(*interceptors)
                val retrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                                .create()))
                        .addCallAdapterFactory(RxCallAdapterFactory.create())
                        .build()
                clientPair = Pair(client, retrofit)
                ApiClient.clients[baseUrl] = clientPair!!
            }
            Logger.info("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")

            // zip emits only after both the member list and the full friend list arrive; if either
            // call fails, the error consumer shows an empty list.
            val membersAndFriends = Singles.zip(clientPair!!.second.create(GroupChatApi::class.java)
                    .getGroupMembers(chatRoomId).toResult(true),
                    chatSdkManager?.fetchPagedUsers(
                            Pageable.create(1, Int.MAX_VALUE)
                    )!!)

            // pair.first holds the room's member ids and pair.second the friends.
            val disposable = membersAndFriends.subscribe(Consumer { pair: Pair<ArrayList<String>, List<User>> ->
                val itemArray = ArrayList<MemberIndexItem>()

                // Each friend is checked against every member id, so with members ["12", "34"] a
                // friend whose colaId is "34" is added with isMember true.
                pair.second.forEach { friend: User ->
                    var isMember = false
                    pair.first.forEach { memberId: String ->
                        if (memberId == friend.colaId) {
                            isMember = true
                        }
                    }
                    itemArray.add(MemberIndexItem(friend, isMember))
                }

                showContacts(itemArray)
            }, Consumer {
                val list = arrayListOf<MemberIndexItem>()

                showContacts(list)
            })
            disposables.add(disposable)

        } else if (type == createType) {
            // A null ChatService makes friends null, and the !! below throws.
            val friends = chatSdkManager?.fetchPagedUsers(
                    Pageable.create(1, Int.MAX_VALUE)
            )
            disposables.add(friends!!.subscribe(Consumer { users: List<User> ->
                val list = arrayListOf<MemberIndexItem>()

                users.forEach { u: User -> list.add(MemberIndexItem(u, false)) }

                showContacts(list)
            }, Consumer {
                val list = arrayListOf<MemberIndexItem>()

                showContacts(list)
            }))
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Rebuilds the contact adapter, the section decoration and the index bar for the given list on
     * each call.
     */
    private fun showContacts(list: ArrayList<MemberIndexItem>) {

        // An empty list hides both the selection row and the contact list and shows only the
        // empty-state view.
        if (list.size == 0) {
            select_rl.visibility = View.GONE
            contact_fl.visibility = View.GONE
            empty_ll.visibility = View.VISIBLE
        } else {
            select_rl.visibility = View.VISIBLE
            contact_fl.visibility = View.VISIBLE
            empty_ll.visibility = View.GONE
        }

        val manager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }
        contact_rv.layoutManager = manager

        // The callback gets the full current selection from ContactSelectAdapter and copies it
        // into the selected strip, keeping the two adapters in step.
        contactAdapter = ContactSelectAdapter(this,
                list,
                { selected: ArrayList<MemberIndexItem> ->
                    selectedAdapter?.data = selected

                    if (selected.size == 0) {
                        please_select_tv.visibility = View.VISIBLE
                        complete_disabled_tv.visibility = View.VISIBLE
                        complete_tv.visibility = View.GONE
                    } else {
                        please_select_tv.visibility = View.GONE
                        complete_disabled_tv.visibility = View.GONE
                        complete_tv.visibility = View.VISIBLE
                        complete_tv.text = resources.getString(R.string.group_select_friend_complete_template,
                                selected.size.toString())
                    }
                })

        contact_rv.adapter = contactAdapter

        // SuspensionDecoration exposes no setters for title height, title background or text size,
        // so reflection writes its private mTitleHeight, COLOR_TITLE_BG and mPaint fields;
        // renaming these fields in the library makes getDeclaredField throw NoSuchFieldException.
        val decoration = SuspensionDecoration(this, list).apply {
            val mTitleHeighField = SuspensionDecoration::class.java.getDeclaredField("mTitleHeight")
            mTitleHeighField.isAccessible = true
            mTitleHeighField.setInt(this, ToastUtils.dpToPx(this@CreateGroupOrAddMemberActivity, 22f))

            val mBgColorField = SuspensionDecoration::class.java.getDeclaredField("COLOR_TITLE_BG")
            mBgColorField.isAccessible = true
            mBgColorField.setInt(this, Color.parseColor("#FFEEEEEE"))

            val mPaintField = SuspensionDecoration::class.java.getDeclaredField("mPaint")
            mPaintField.isAccessible = true
            (mPaintField.get(this) as Paint).textSize = ToastUtils.spToPx(this@CreateGroupOrAddMemberActivity, 14f).toFloat()
        }
        contact_rv.addItemDecoration(decoration)
        //数据准备完了，手动掉一次
        decoration.setmDatas(list)

        index_bar.visibility = View.VISIBLE
        index_bar.setmPressedShowTextView(sidebar_tv)//设置HintTextView
                .setNeedRealIndex(true)//设置需要真实的索引
                .setmLayoutManager(manager)//设置RecyclerView的LayoutManager

        // The IndexBar letter color is set the same way, through its private mPaint field.
        val mPaintField = IndexBar::class.java.getDeclaredField("mPaint")
        mPaintField.isAccessible = true
        (mPaintField.get(index_bar) as Paint).color = Color.rgb(103, 107, 127)
        //传入 mSourceDatas 方便 IndexBar 和 Decoration 配合使用
        index_bar.setmSourceDatas(list).invalidate()


        //mIndexDatas 为 private，通过反射读取索引数量来设置 indexbar 高度
        val mIndexDatasField = IndexBar::class.java.getDeclaredField("mIndexDatas")
        mIndexDatasField.isAccessible = true
        val indexData = mIndexDatasField.get(index_bar) as ArrayList<*>
        // The bar is 17dp per index entry, so eight entries give a height of 8 × 17dp converted to
        // pixels.
        index_bar.layoutParams.height = indexData.size * ToastUtils.dpToPx(this@CreateGroupOrAddMemberActivity, 17f)
    }

    /**
     * Back closes the screen without a result and plays the slide transition;
     * overridePendingTransition has to follow finish directly to take effect.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
    }

    /**
     * Callers put TYPE_TAG with createType or addType in the intent, plus CHAT_ROOM_ID_TAG when
     * adding members.
     */
    companion object {
        val TYPE_TAG = "type_tag"
        val createType = "create"
        val addType = "add"
        val CHAT_ROOM_ID_TAG = "chat_room_id_tag"
    }
}

package com.iqiyi.cola.friends

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatRoom
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo
import com.iqiyi.cola.chatsdk.model.GroupChatChange
import com.iqiyi.cola.friends.widget.GroupIconGenerator
import com.iqiyi.cola.friends.widget.WrapContentLinearLayoutManager
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.util.formatShortTime
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.view.ImageCircleView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

/**
 * The "消息" page of the chat tab: the chat sessions of the logged-in user, newest first, read from
 * the chat database and refreshed from /v1/chatSession/initChatSession (a group listed there gets its
 * room row). A tap opens the chat, a
 * long press offers to delete the session.
 */
class GoldLotteryPresenter : Fragment(), DeleteChatRecordDialog.OnDeleteListener {

    private val disposables = CompositeDisposable()
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var adapter: BaseListAdapter<ChatSessionInfo>? = null
    private val sessions = ArrayList<ChatSessionInfo>()
    private var currentUser: User? = null
    private var hostContext: Context? = null
    private var fragmentVisible = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_session_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = view.findViewById(R.id.session_empty)
        recyclerView = view.findViewById(R.id.session_rv)
        recyclerView?.layoutManager = WrapContentLinearLayoutManager(view.context)
        adapter = object : BaseListAdapter<ChatSessionInfo>() {
            override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ChatSessionInfo> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.chat_session_item, parent, false)
                return Presenter(itemView, parent.context, currentUser?.colaId?.toLongOrNull() ?: 0L)
            }
        }.apply {
            setOnItemClickListener(object : BaseListAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    sessions.getOrNull(position)?.let { openChat(it) }
                }
            })
            setOnItemLongClickListener(object : BaseListAdapter.OnItemLongClickListener {
                override fun onItemLongClick(position: Int) {
                    val dialog = DeleteChatRecordDialog.newInstance(position, "")
                    dialog.setDeleteListener(this@GoldLotteryPresenter)
                    dialog.show(childFragmentManager, "DeleteChatRecordDialog")
                }
            })
        }
        recyclerView?.adapter = adapter
        loadLocalSessions()
        refresh()
    }

    override fun onResume() {
        super.onResume()
        if (fragmentVisible) onTabVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    /** The chat tab became visible while this page is the current one. */
    fun onTabVisible() {
        loadLocalSessions()
        val context = context ?: hostContext ?: return
        if (LoginManager.isNetworkAvailable(context)) refresh()
    }

    fun setFragmentVisible(visible: Boolean) {
        fragmentVisible = visible
        if (visible) loadLocalSessions()
    }

    /** Keeps the host's context for loads started before this page is attached. */
    fun attachContext(context: Context) {
        hostContext = context
    }

    private fun appContext(): Context? = (context ?: hostContext)?.applicationContext

    /** Shows the sessions stored for the logged-in user, newest first. */
    fun loadLocalSessions() {
        val app = appContext() as? QYGameApp ?: return
        disposables.add(app.loginSource.queryUserInfo2()
                .observeOn(Schedulers.io())
                .map { user ->
                    val myColaId = user.colaId.toLongOrNull() ?: 0L
                    val list = ChatDatabase.getInstance(Pair(app, user.colaId)).chatSessionDao.findAll()
                            .filterNotNull()
                            .filter { it.myColaId == myColaId }
                            .sortedByDescending { it.msgAddTime }
                    user to list
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (user, list) ->
                    currentUser = user
                    showSessions(list)
                }, { it.printStackTrace() }))
    }

    /** Asks the server for the sessions, stores them, then shows the stored list. */
    fun refresh() {
        val app = appContext() as? QYGameApp ?: return
        disposables.add(app.loginSource.queryUserInfo2()
                .flatMap { user ->
                    ChatService.getInstance().initChatSession(user.colaId).map { messages -> user to messages }
                }
                .observeOn(Schedulers.io())
                .map { (user, messages) ->
                    val dao = ChatDatabase.getInstance(Pair(app, user.colaId)).chatSessionDao
                    val rooms = ChatDatabase.getInstance(Pair(app, user.colaId)).chatRoomDao
                    val myColaId = user.colaId.toLongOrNull() ?: 0L
                    // One transaction, so a reload running beside this one reads the rows it stores.
                    ChatDatabase.getInstance(Pair(app, user.colaId)).runInTransaction(Runnable {
                        val stored = dao.findAll().filterNotNull().filter { it.myColaId == myColaId }
                        messages.map(ChatMessageToEntityMapper.INSTANCE).forEach { session ->
                            session.myColaId = myColaId
                            // One row per room: the server's newest message replaces the stored one.
                            stored.firstOrNull { it.chatRoomId == session.chatRoomId }?.let { session.id = it.id }
                            dao.insert(session)
                            // A listed group gets its room row, which tells it from a single chat.
                            if (session.chatRoomType == 1 && rooms.findRoom(session.chatRoomId.toString()) == null) {
                                rooms.insert(ChatRoom().apply { id = session.chatRoomId; type = session.chatRoomName ?: type })
                            }
                        }
                    })
                    true
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadLocalSessions() }, { it.printStackTrace() }))
    }

    private fun showSessions(list: List<ChatSessionInfo>) {
        sessions.clear()
        sessions.addAll(list)
        adapter?.setItems(sessions)
        emptyView?.visibility = if (sessions.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Also reached by a delete dialog recreated without its listener, as its parent fragment. */
    override fun onDeleteConfirmed(position: Int) {
        deleteSession(position)
    }

    private fun deleteSession(position: Int) {
        val session = sessions.getOrNull(position) ?: return
        val app = appContext() ?: return
        val colaId = currentUser?.colaId ?: return
        disposables.add(Single.just(session)
                .observeOn(Schedulers.io())
                .map { ChatDatabase.getInstance(Pair(app, colaId)).chatSessionDao.delete(it); true }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadLocalSessions() }, { it.printStackTrace() }))
    }

    private fun openChat(session: ChatSessionInfo) {
        val context = context ?: return
        val me = currentUser ?: return
        val extras = Bundle()
        extras.putParcelable("currentUserInfo", me)
        extras.putString("chatRoomId", session.chatRoomId.toString())
        if (session.chatRoomType == 1) {
            extras.putInt("chatType", 1)
        } else {
            val myColaId = me.colaId.toLongOrNull() ?: 0L
            val otherId = if (session.from == myColaId) session.to else session.from
            extras.putInt("chatType", 0)
            extras.putParcelable("userInfoOpp", User(colaId = otherId.toString(), nickName = session.nickName ?: "",
                    userIcon = session.userIcon, sex = session.sex))
        }
        startActivity(Intent(context, ChatActivity::class.java).putExtras(extras))
    }

    /** Turns a group change back into the message JSON stored with a session. */
    class JsonConverter {
        private val gson = Gson()

        fun convert(change: GroupChatChange): String = gson.toJson(change)
    }

    /**
     * One session row. myColaId is the logged-in user's colaId, which also names that user's chat
     * database; groupNameView is the line under the name that sums up the last message.
     */
    class Presenter(itemView: View, val context: Context, val myColaId: Long) : BaseViewHolder<ChatSessionInfo>(itemView) {
        val converter = JsonConverter()
        private val iconView: ImageCircleView = itemView.findViewById(R.id.session_icon)
        private val nameView: TextView = itemView.findViewById(R.id.session_name)
        val groupNameView: TextView = itemView.findViewById(R.id.session_content)
        private val timeView: TextView = itemView.findViewById(R.id.session_time)
        private val countView: TextView = itemView.findViewById(R.id.session_count)
        private val disposables = CompositeDisposable()

        override fun bind(item: ChatSessionInfo, position: Int) {
            disposables.clear()
            val isGroup = item.chatRoomType == 1
            nameView.text = if (isGroup) GroupInfoCache.INSTANCE.getGroupName(item.chatRoomId.toString()) ?: item.chatRoomName else item.nickName
            GlideApp.with(context).load(if (isGroup) GroupIconGenerator.getIconPath(context, item.chatRoomId.toString()) else item.userIcon)
                    .placeholder(R.drawable.default_icon)
                    .into(iconView)
            timeView.text = item.msgAddTime.formatShortTime()
            countView.visibility = if (item.msgCount > 0) View.VISIBLE else View.GONE
            countView.text = if (item.msgCount > 99) "99+" else item.msgCount.toString()
            groupNameView.text = summary(item.msgContent)

            val change = groupChange(item)
            if (isGroup && change != null && change.groupMsgType == GROUP_RENAMED && change.colaId != null) {
                // "[3条]「Ann」修改群名为“Tea”": the renamer's name is read from the member table.
                val showMsgCount = Ref.BooleanRef().apply { element = item.msgCount > 0 }
                val prefix = if (showMsgCount.element) "[" + item.msgCount + context.getString(R.string.cola_tiao) + "]" else ""
                disposables.add(Single.just(change.colaId.toLongOrNull() ?: 0L)
                        .observeOn(Schedulers.io())
                        .map(ChatNameFunction(this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(RenameGroupConsumer(this, prefix, item), IgnoreErrorConsumer))
            }
        }

        private fun groupChange(item: ChatSessionInfo): GroupChatChange? {
            return try {
                val change = Gson().fromJson(item.msgContent, GroupChatChange::class.java)
                if (change != null && change.businessType == GROUP_BUSINESS_TYPE) change else null
            } catch (e: Exception) {
                null
            }
        }

        /** The text of a message's JSON ("content", else "groupMsg"), or the raw text. */
        private fun summary(msgContent: String?): String {
            if (msgContent.isNullOrEmpty()) return ""
            return try {
                val json = JsonParser().parse(msgContent)
                if (json.isJsonObject) {
                    val obj = json.asJsonObject
                    when {
                        obj.has("content") && obj.get("content").isJsonPrimitive -> obj.get("content").asString
                        obj.has("groupMsg") && obj.get("groupMsg").isJsonPrimitive -> obj.get("groupMsg").asString
                        else -> msgContent
                    }
                } else if (json.isJsonPrimitive) json.asString else msgContent
            } catch (e: Exception) {
                msgContent
            }
        }

        companion object {
            /** IMMessage businessType of group notices. */
            const val GROUP_BUSINESS_TYPE = 10
            const val GROUP_RENAMED = "3"
        }
    }
}

package com.iqiyi.cola.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hyphenate.easeui.EaseAccountManager
import com.hyphenate.easeui.chat.EaseChatFragment
import com.iqiyi.cola.R
import com.iqiyi.cola.callback.ResultCallback
import com.iqiyi.cola.chatsdk.ChatClient
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.MsgType
import com.iqiyi.cola.chatsdk.api.model.ChatFileItem
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.api.model.ExtraMessage
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser
import com.iqiyi.cola.friends.GroupInfoCache
import com.iqiyi.cola.group.ui.GroupInfoActivity
import com.iqiyi.cola.chatsdk.model.isGameInvite
import com.iqiyi.cola.chatsdk.source.GiftType
import com.iqiyi.cola.game.GameResultDialog
import com.iqiyi.cola.game.event.GameEndingEvent
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.models.User
import com.iqiyi.cola.user.ChatTextDialog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import sj.keyboard.widget.FuncLayout
import java.io.File

/**
 * The conversation inside ChatActivity, on the easeui chat screen (EaseChatFragment): the stored
 * messages of one chat (a friend for chatType 0, a room for chatType 1) with the emoticon keyboard.
 * What the user sends goes to the chat server for the room (/v1/chat/send; a voice note as a
 * multipart file) and is stored as an outgoing row; the IM client's messages for this room are
 * stored and shown, and older ones come from the server's history when the list is scrolled up.
 */
class ChatFragment : EaseChatFragment() {

    private var oppositeUser: User? = null
    private var currentUser: User? = null
    private var chatRoomId: String? = null
    private var gameId: String? = null

    private var listening = false
    /** The emoticon / apps panel under the input, as its listener last reported it. */
    private var panelHeight = 0
    private val disposables = CompositeDisposable()
    private val gson = Gson()

    /**
     * IM messages the app re-broadcasts while in the foreground; those of this room reload the list, and a game
     * invite is first kept as its invite card.
     */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val json = intent?.extras?.getString("general_message") ?: return
            val message = try {
                gson.fromJson(json, IMMessage::class.java)
            } catch (e: Exception) {
                null
            } ?: return
            if (message.chatRoomId.toString() == chatRoomId) {
                if (message.isGameInvite()) storeInvite(message) else messageList?.refresh()
            }
        }
    }

    /**
     * Keeps a game invite of another player as this chat's invite card (content type 2): the invite's content with
     * the message id its answer names, added at the server time its countdown runs on.
     */
    private fun storeInvite(message: IMMessage) {
        val me = currentUser ?: return
        val to = conversationId() ?: return
        if (message.sender.toString() == me.colaId) return
        val content = message.message.asJsonObject.apply { addProperty("messageId", message.msgId) }.toString()
        val dao = ChatDatabase.getInstance(requireContextCompat() to me.colaId).chatMessageDao
        Single.fromCallable {
            if (dao.findByIds(me.colaId.toLong(), to.toLong(), message.msgId) != null) return@fromCallable 0L
            dao.insertMessage(ChatMessageInfo().apply {
                uniqueId = message.msgId
                userId = me.colaId.toLong()
                toUserId = to.toLong()
                from = message.sender.toString()
                this.to = to
                chatRoomId = message.chatRoomId
                this.content = content
                contentType = 2
                addTime = message.msgAddTime
                direct = 0
                status = 2
            })
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ messageList?.refresh() }, { it.printStackTrace() })
                .addTo(disposables)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val args = arguments
        if (args != null) {
            oppositeUser = args.getParcelable("userInfoOpp")
            currentUser = args.getParcelable("currentUserInfo")
            chatRoomId = args.getString("chatRoomId")
            gameId = args.getString("gameId")
            chatType = args.getInt("chatType", 0)
        }
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        super.initViews()
        keyboard.addOnFuncKeyBoardListener(object : FuncLayout.OnFuncKeyBoardListener {
            override fun OnFuncPop(height: Int) {
                panelHeight = height
            }

            override fun OnFuncClose() {
                panelHeight = 0
            }
        })
        setRefreshListener()
        observeMessages(oppositeUser, currentUser, chatType)
        openChat(oppositeUser, currentUser, chatRoomId, gameId, chatType)
    }

    /**
     * Starts listening for this chat's incoming messages (once): the IM client's text and voice
     * messages of this room are stored in the account's chat database and shown.
     */
    fun observeMessages(oppositeUser: User?, currentUser: User?, chatType: Int) {
        this.oppositeUser = oppositeUser
        this.currentUser = currentUser
        this.chatType = chatType
        val context = context ?: return
        if (!listening) {
            listening = true
            LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver,
                    IntentFilter("com.iqiyi.cola.action.GLOBAL_NOTIFICATION"))
            ChatClient.getInstance(context.applicationContext).receivedSubject
                    .map { it.body }
                    .filter { body ->
                        val message = try {
                            gson.fromJson(body, IMMessage::class.java)
                        } catch (e: Exception) {
                            null
                        } ?: return@filter false
                        message.chatRoomId.toString() == chatRoomId &&
                                (message.msgType == MsgType.MSG_TYPE_TEXT.label || message.msgType == MsgType.MSG_TYPE_AUDIO.label)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ body ->
                        val message = gson.fromJson(body, IMMessage::class.java)
                        saveMessage(body, message.sender.toString(), message.receiver.toString(), this.chatType, 2)
                    }, { it.printStackTrace() })
                    .addTo(disposables)
        }
    }

    /** Shows the chat: the friend's messages for chatType 0, the room's for a group. */
    fun openChat(oppositeUser: User?, currentUser: User?, chatRoomId: String?, gameId: String?, chatType: Int) {
        this.oppositeUser = oppositeUser
        this.currentUser = currentUser
        this.chatRoomId = chatRoomId
        this.gameId = gameId
        this.chatType = chatType
        val conversationId = conversationId() ?: return
        targetId = conversationId
        if (userNameView == null) {
            return
        }
        setTitleInfo(userNameView,
                if (chatType == 0) oppositeUser?.nickName ?: "" else GroupInfoCache.INSTANCE.getGroupName(conversationId) ?: getString(R.string.platform_group_chat),
                "", "", if (chatType == 0) conversationId else "")
        // A single chat opened without its room (a profile's 发消息) gets it from the chat server.
        if (chatType == 0 && chatRoomId.isNullOrEmpty()) {
            ChatService.getInstance().getChatRoomId(conversationId)
                    .subscribe({ this.chatRoomId = it.asJsonObject.get("chatRoomId").asString },
                            { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() })
                    .addTo(disposables)
        }
        // The rows look their users up in the chat database (the sent side the signed-in user),
        // so the chat's users are stored there before the list draws.
        val me = currentUser ?: return
        val dao = ChatDatabase.getInstance(requireContextCompat() to me.colaId).chatRoomUserDao
        val users = listOfNotNull(me.colaId, oppositeUser?.colaId.takeIf { chatType == 0 }).joinToString(",")
        ChatService.getInstance().multiGetUserInfo(users)
                .observeOn(Schedulers.io())
                .map { users ->
                    users.forEach { user ->
                        dao.insert(ChatRoomUser().apply {
                            userId = user.colaId.toLong()
                            nickName = user.nickName
                            userIcon = user.userIcon
                            sex = user.sex
                            isOnline = user.online == 1L
                            updateTime = System.currentTimeMillis()
                        })
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ setupMessageList() }, {
                    it.printStackTrace()
                    setupMessageList()
                })
                .addTo(disposables)
        loadHistory(true)
    }

    private fun conversationId(): String? =
            if (chatType == 0) oppositeUser?.colaId?.takeIf { it.isNotEmpty() } else chatRoomId

    /** Text (type 0), emoticon (1) and raw smart-bar content (-1) go to the room as they are. */
    override fun sendMessageOfType(content: String, type: Int, uid: Long?) {
        val itype = if (type == 0) MsgType.MSG_TYPE_TEXT.label else MsgType.MSG_TYPE_CUSTOM.label
        send(itype, content, null, if (type == 0) 0 else 4, content, uid)
    }

    /** A voice note goes as a multipart file; the row keeps its local file and length for resending. */
    override fun sendVoiceRecord(filePath: String, duration: Int, clientNum: Long?) {
        val file = File(filePath)
        val part = MultipartBody.Part.createFormData("file", file.name,
                RequestBody.create(MediaType.parse("audio/amr"), file))
        val item = ChatFileItem(file.length(), duration, filePath)
        send(MsgType.MSG_TYPE_AUDIO.label, JsonObject().apply { addProperty("duration", duration) }.toString(),
                part, 1, gson.toJson(item), clientNum)
    }

    /**
     * Stores the row as sending (status 0, or reuses the row of a resend), posts it to the chat
     * server, then marks it delivered (2) or failed (1).
     */
    private fun send(itype: String, content: String, part: MultipartBody.Part?, contentType: Int, stored: String, uid: Long?) {
        val roomId = chatRoomId ?: return
        val me = currentUser ?: return
        val to = conversationId() ?: return
        val dao = ChatDatabase.getInstance(requireContextCompat() to me.colaId).chatMessageDao
        Single.fromCallable {
            val old = if (uid != null && uid > 0) dao.findById(uid) else null
            val info = old ?: ChatMessageInfo().apply {
                userId = me.colaId.toLong()
                toUserId = to.toLong()
                from = me.colaId
                this.to = to
                chatRoomId = roomId.toLong()
                this.content = stored
                this.contentType = contentType
                // The text row draws its bubble from the message's content as the server keeps it.
                extra = ExtraMessage(JsonObject().apply { addProperty("text", content) }.toString(), itype).toJson()
                direct = 1
                isRead = true
                addTime = System.currentTimeMillis()
            }
            info.status = 0
            if (old == null) info.id = dao.insertMessage(info) else dao.updateMessage(info)
            info
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { messageList?.refresh() }
                .flatMap { info ->
                    // A body with no file goes as the plain form of /v1/chat/send (a multipart body needs a part).
                    (if (part == null) ChatService.getInstance().sendTextMessage(roomId, itype, content)
                    else ChatService.getInstance().sendMessage(roomId, itype, content, part))
                            .map { info.uniqueId = it.asJsonObject.get("msgId").asLong; true }
                            .onErrorReturn { error ->
                                Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
                                false
                            }
                            .observeOn(Schedulers.io())
                            .map { sent ->
                                info.status = if (sent) 2 else 1
                                dao.updateMessage(info)
                                info
                            }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ messageList?.refresh() }, { it.printStackTrace() })
                .addTo(disposables)
    }

    /** A game picked on the keyboard becomes an invite in this room (/v1/chat/sendGameInvite). */
    override fun sendMessage(gameId: String, uid: String, clientNum: Long?, whoAmI: Int, callback: ResultCallback) {
        val roomId = chatRoomId ?: return
        ChatService.getInstance().createGameInvite(gameId, roomId, "", "", 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    messageList?.refresh()
                    callback.onSuccess()
                }, { callback.onError(it) })
                .addTo(disposables)
    }

    /** The flower of the keyboard goes to the friend of a single chat (/v1/chat/sendGift). */
    override fun sendGift(clientNum: Long?, type: GiftType) {
        val to = oppositeUser?.colaId ?: return
        showFlowerLoading()
        LoginSource.getInstance(requireContextCompat()).sendGift(to, type.getGiftId(), 2, 0, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideFlowerLoading()
                    playGiftEffect(type, 1)
                }, {
                    hideFlowerLoading()
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                })
                .addTo(disposables)
    }

    /**
     * Keeps one message of this chat as the chat server sent it ([msg], its JSON: an IM push or a
     * history entry) in the account's chat database, once, and shows it (a game invite as its
     * invite card); a received one that is new is acknowledged as stored.
     */
    override fun saveMessage(msg: String, from: String, to: String, conversationType: Int, msgStatus: Int) {
        val me = currentUser ?: return
        val conversation = conversationId() ?: return
        val message = gson.fromJson(msg, IMMessage::class.java)
        if (message.isGameInvite()) return storeInvite(message)
        val dao = ChatDatabase.getInstance(requireContextCompat() to me.colaId).chatMessageDao
        Single.fromCallable {
            if (dao.findByIds(me.colaId.toLong(), conversation.toLong(), message.msgId) != null) {
                return@fromCallable ChatMessageInfo()
            }
            ChatMessageInfo().apply {
                uniqueId = message.msgId
                storeId = message.storeId
                userId = me.colaId.toLong()
                toUserId = conversation.toLong()
                this.from = from
                this.to = to
                chatRoomId = message.chatRoomId
                // A text is kept as its words, a voice note as its file description.
                content = if (message.msgType == MsgType.MSG_TYPE_TEXT.label) {
                    message.message.asJsonObject.get("text").asString
                } else {
                    message.message.toString()
                }
                contentType = if (message.msgType == MsgType.MSG_TYPE_AUDIO.label) 1 else 0
                extra = ExtraMessage(message.message.toString(), message.msgType ?: "").toJson()
                direct = if (from == me.colaId) 1 else 0
                status = msgStatus
                isRead = true
                addTime = message.msgAddTime
                id = dao.insertMessage(this)
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ info ->
                    messageList?.refresh()
                    if (info.id > 0 && info.direct == 0) ackMessage(info)
                }, { it.printStackTrace() })
                .addTo(disposables)
    }

    override fun deleteMessage(msg: ChatMessageInfo) {
        val me = currentUser ?: return
        Single.fromCallable { ChatDatabase.getInstance(requireContextCompat() to me.colaId).chatMessageDao.deleteById(msg.id) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ messageList?.refresh() }, { it.printStackTrace() })
                .addTo(disposables)
    }

    override fun loadMessages(msg: ChatMessageInfo): Single<ChatMessageInfo> = Single.just(msg)

    /** Tells the chat server that a received message is kept on this phone (/v1/chatSession/msgCall). */
    override fun ackMessage(msg: ChatMessageInfo) {
        ChatService.getInstance()
                .markMessageStored(msg.chatRoomId.toString(), msg.uniqueId.toString(), msg.storeId.toString(), 1, 1)
                .subscribe({}, { it.printStackTrace() })
                .addTo(disposables)
    }

    /**
     * Scrolled up past the stored pages: the room's older messages, before the oldest one kept,
     * come from the chat server's history (/v1/chat/search) and are stored and shown.
     */
    override fun onScrollUp() = loadHistory(false)

    /**
     * The room's messages before the oldest one kept, from the chat server's history; [newest] for
     * a chat opening on the room's newest messages (a text or a friend's invite that came while no
     * chat was open, for one).
     */
    private fun loadHistory(newest: Boolean) {
        val roomId = chatRoomId ?: return
        val me = currentUser ?: return
        val to = conversationId() ?: return
        val dao = ChatDatabase.getInstance(requireContextCompat() to me.colaId).chatMessageDao
        Single.fromCallable { dao.queryMessages(me.colaId.toLong(), to.toLong()) }
                .subscribeOn(Schedulers.io())
                .flatMap { kept ->
                    ChatService.getInstance().searchMessage(1, pageSize, roomId, (kept.firstOrNull()?.uniqueId?.takeUnless { newest } ?: 0L).toString())
                }
                .subscribe({ history ->
                    history.messageList.orEmpty().forEach {
                        saveMessage(gson.toJson(it), it.sender.toString(), it.receiver.toString(), chatType, 2)
                    }
                }, { it.printStackTrace() })
                .addTo(disposables)
    }

    /** A choice of a row's long-press menu: copy puts its text on the clipboard, delete removes it. */
    override fun onMessageMenuAction(v: View, action: String) {
        val message = listView.getItemAtPosition(listView.getPositionForView(v)) as? ChatMessageInfo ?: return
        when (action) {
            "复制" -> clipboardManager.text = message.content
            "删除" -> deleteMessage(message)
        }
    }

    /** The title's more button: a friend's profile, or a group's info screen. */
    override fun onMoreClick(uid: String) {
        if (chatType == 0) {
            EaseAccountManager.getInstance().userClickHandler.onUserClick(uid)
            return
        }
        startActivityForResult(Intent(context, GroupInfoActivity::class.java)
                .putExtra(GroupInfoActivity.CHAT_ROOM_ID_TAG, uid)
                .putExtra(GroupInfoActivity.CHAT_ROOM_NUM_TAG,
                        GroupInfoCache.INSTANCE.getGroupInfo(uid)?.colaIds?.size ?: 0), 1)
    }

    /** Back from the group's info screen: the chat closes once the user quit the group there, else shows its name. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) activity?.finish() else GroupInfoCache.INSTANCE.getGroupName(targetId)?.let { userNameView.text = it }
    }

    override fun onAddFriendClick() {
        val friend = oppositeUser?.colaId ?: return
        ChatService.getInstance().addFriend(friend, chatRoomId = chatRoomId?.toLongOrNull() ?: 0)
                .subscribe({ hideAddFriendView() }, { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() })
                .addTo(disposables)
    }

    override fun onAcceptFriendClick() {
        val friend = oppositeUser?.colaId ?: return
        ChatService.getInstance().acceptFriend(friend, chatRoomId?.toLongOrNull() ?: 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ hideAddFriendView() }, { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() })
                .addTo(disposables)
    }

    override fun onStaminaNotEnough() {
        Toast.makeText(context, R.string.physical_insufficient, Toast.LENGTH_SHORT).show()
    }

    /**
     * The flower's confirm dialog, as the profile asks it (the gift's tips from the app config);
     * confirmed, the flower goes to the friend.
     */
    override fun showGiftDialog() {
        val activity = activity ?: return
        LoginSource.getInstance(requireContextCompat()).getAppConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ config ->
                    ChatTextDialog().setTitle(config.giftConfigs?.firstOrNull { it.giftId == 1 }?.tips ?: "")
                            .setCancelText(getString(R.string.cancel))
                            .setConfirmText(getString(R.string.str_send_flower))
                            .setListener { sendGift(-1L, GiftType.FLOWER) }
                            .show(activity.supportFragmentManager, "GiftDialogFragment")
                }, { it.printStackTrace() })
                .addTo(disposables)
    }

    override fun onRefreshRequested() {
        messageList?.refresh()
    }

    override fun isFriendMode(): Boolean = true

    override fun isEmoticonVisible(): Boolean = panelHeight > 0

    override fun getKeyboardHeight(): Int = panelHeight

    /** A row's long-press menu opens over the list: the input and its panel close first. */
    override fun onLongPressMenu() {
        keyboard?.reset()
    }

    private fun requireContextCompat(): Context = context!!.applicationContext

    /**
     * A game played from this chat has ended: its 1v1 result screen opens over the chat. Its countdown closes
     * the chat, which then leaves the game room (/v1/chat/leaveGameRoom). The result row reaches the chat
     * through the chat server, so the list is reloaded to show it.
     */
    fun onGameFinish(event: GameEndingEvent) {
        val dialog = GameResultDialog.newInstance(event.msg.gameId, event.msg.roomId, event.roomInfo.globalRank, event.gameResult)
        dialog.setResultOverDismissListener(object : GameResultDialog.ResultOverDismissListener {
            override fun onResultOverDismiss() {
                val roomId = chatRoomId ?: return
                ChatService.getInstance().leaveGameRoom(roomId, event.msg.roomId.toString()).subscribe(ChatRoomExitLogger, ErrorPrinter)
            }
        })
        dialog.showAllowingStateLoss(childFragmentManager, "GameResultDialog")
        messageList?.refresh()
    }

    /** In full screen, Back first takes the focus (and keyboard) away from the input. */
    fun dispatchKeyEventInFullScreen(event: KeyEvent): Boolean {
        val field = keyboard?.etChat ?: return false
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && field.hasFocus()) {
            field.clearFocus()
            return true
        }
        return false
    }

    fun onBackPressed() {
        activity?.finish()
    }

    /** With the keyboard up, the newest message stays in view. */
    override fun onKeyboardShown() {
        messageList?.scrollToLast()
    }

    fun onKeyboardHidden() {
        keyboard?.etChat?.clearFocus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(messageReceiver) }
        listening = false
        disposables.clear()
    }
}

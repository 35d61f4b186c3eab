package com.iqiyi.cola.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.hyphenate.easeui.widget.EaseChatMessageList
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.MsgType
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo
import com.iqiyi.cola.game.event.GameEndingEvent
import com.iqiyi.cola.models.User
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * The conversation inside ChatActivity: the stored messages of one chat (a friend for chatType
 * 0, a room for chatType 1) and a text input. A sent text goes to the chat server for the room and
 * is stored as an outgoing row; messages arriving for this room refresh the list.
 */
class ChatFragment : Fragment() {

    private var messageList: EaseChatMessageList? = null
    private var input: EditText? = null

    private var oppositeUser: User? = null
    private var currentUser: User? = null
    private var chatRoomId: String? = null
    private var gameId: String? = null
    private var chatType = 0

    private var listening = false
    private val disposables = CompositeDisposable()
    private val gson = Gson()

    /** IM messages the app re-broadcasts while in the foreground; those of this room reload the list. */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val json = intent?.extras?.getString("general_message") ?: return
            val message = try {
                gson.fromJson(json, IMMessage::class.java)
            } catch (e: Exception) {
                null
            } ?: return
            if (message.chatRoomId.toString() == chatRoomId) {
                messageList?.refresh()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_conversation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        messageList = view.findViewById(R.id.chatMessageList)
        input = view.findViewById(R.id.chatInputET)
        view.findViewById<View>(R.id.chatBackIV).setOnClickListener { onBackPressed() }
        view.findViewById<TextView>(R.id.chatSendTV).setOnClickListener { sendText() }
        val args = arguments ?: return
        openChat(args.getParcelable("userInfoOpp"), args.getParcelable("currentUserInfo"),
                args.getString("chatRoomId"), args.getString("gameId"), args.getInt("chatType", 0))
        observeMessages(oppositeUser, currentUser, chatType)
    }

    /** Starts listening for this chat's incoming messages (once). */
    fun observeMessages(oppositeUser: User?, currentUser: User?, chatType: Int) {
        this.oppositeUser = oppositeUser
        this.currentUser = currentUser
        this.chatType = chatType
        val context = context ?: return
        if (!listening) {
            listening = true
            LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver,
                    IntentFilter("com.iqiyi.cola.action.GLOBAL_NOTIFICATION"))
        }
    }

    /** Shows the chat: the friend's messages for chatType 0, the room's for a group. */
    fun openChat(oppositeUser: User?, currentUser: User?, chatRoomId: String?, gameId: String?, chatType: Int) {
        this.oppositeUser = oppositeUser
        this.currentUser = currentUser
        this.chatRoomId = chatRoomId
        this.gameId = gameId
        this.chatType = chatType
        view?.findViewById<TextView>(R.id.chatTitleTV)?.text =
                if (chatType == 0) oppositeUser?.nickName ?: "" else getString(R.string.platform_group_chat)
        val conversationId = conversationId() ?: return
        messageList?.init(chatType, conversationId, null)
    }

    private fun conversationId(): String? =
            if (chatType == 0) oppositeUser?.colaId?.takeIf { it.isNotEmpty() } else chatRoomId

    private fun sendText() {
        val text = input?.text?.toString()?.trim() ?: return
        val roomId = chatRoomId
        val me = currentUser
        if (text.isEmpty() || roomId == null || me == null) {
            return
        }
        ChatService.getInstance()
                .sendMessage(roomId, MsgType.MSG_TYPE_TEXT.label, text, null)
                .observeOn(Schedulers.io())
                .flatMap {
                    Single.fromCallable { storeSent(me, roomId, text) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    input?.setText("")
                    messageList?.refresh()
                }, {
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                })
                .addTo(disposables)
    }

    /** The sent text as an outgoing, delivered text row (contentType 0, direct 1, status 2). */
    private fun storeSent(me: User, roomId: String, text: String): Long {
        val info = ChatMessageInfo()
        info.userId = me.colaId.toLong()
        info.toUserId = (conversationId() ?: roomId).toLong()
        info.from = me.colaId
        info.to = conversationId()
        info.chatRoomId = roomId.toLong()
        info.content = text
        info.contentType = 0
        info.direct = 1
        info.status = 2
        info.isRead = true
        info.addTime = System.currentTimeMillis()
        return ChatDatabase.getInstance(requireContextCompat() to me.colaId).chatMessageDao.insertMessage(info)
    }

    private fun requireContextCompat(): Context = context!!.applicationContext

    /**
     * A game played from this chat has ended; its result row reaches the chat through the chat
     * server, so the list is reloaded to show it.
     */
    fun onGameFinish(event: GameEndingEvent) {
        messageList?.refresh()
    }

    /** In full screen, Back first takes the focus (and keyboard) away from the input. */
    fun dispatchKeyEventInFullScreen(event: KeyEvent): Boolean {
        val field = input ?: return false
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
    fun onKeyboardShown() {
        messageList?.scrollToLast()
    }

    fun onKeyboardHidden() {
        input?.clearFocus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(messageReceiver) }
        listening = false
        disposables.clear()
        messageList?.release()
    }
}

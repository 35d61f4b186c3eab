/*
 * Lets the user rename a chat group from a group id and current name passed as intent extras. On
 * confirm it sends the new name through GroupChatApi. On success it writes the name into the local
 * chat room record and GroupInfoCache, then closes. Leaving with an edited name opens a nested
 * confirmation dialog that keeps its own copy of the id, name and user id and can run the same
 * save. The signed-in user loaded in onResume supplies the id that selects the local chat
 * database, with an empty id used until it arrives.
 */
package com.iqiyi.cola.group.ui

import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.friends.GroupInfoCache
import com.iqiyi.cola.group.a.GroupChatApi
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.User
import com.iqiyi.cola.util.hasEmoji
import com.iqiyi.cola.util.toast
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.Retrofit

class EditGroupNameActivity : PushDispatchActivity() {

    /**
     * Both are filled from intent extras in onCreate. groupName keeps the original text so
     * onBackPressed can tell whether it was edited.
     */
    private var groupId = ""
    private var groupName = ""
    /**
     * Set asynchronously in onResume and read when saving or opening the dialog. A null user falls
     * back to an empty id.
     */
    private var currentUser: User? = null
    /**
     * A single dialog instance is reused on every back press, and setRoomInfo overwrites its data
     * before each show.
     */
    private val confirmDialog = ConfirmGroupNameDialogFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_group_name)
        // Missing extras become empty strings rather than null.
        groupId = intent.getStringExtra(GROUP_ID_TAG) ?: ""
        groupName = intent.getStringExtra(GROUP_NAME_TAG) ?: ""
        findViewById<EditText>(R.id.edit_group_name_et).setText(groupName)
        // Opens with the keyboard showing and resizes the layout to stay visible above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        GlideApp.with(findViewById<ImageView>(R.id.cancel_iv))
                .load(R.drawable.message_button_back)
                .into(findViewById<ImageView>(R.id.cancel_iv))

        findViewById<ImageView>(R.id.cancel_iv).setOnClickListener {
            onBackPressed()
        }

        // Keeps the layout's right-hand drawable so the watcher can put the clear icon back after
        // it has been removed.
        val drawable = findViewById<EditText>(R.id.edit_group_name_et).compoundDrawables[2]
        // The prefilled text was set before the watcher was attached, so the empty-name case is
        // handled here once by hand.
        if (TextUtils.isEmpty(groupName)) {
            findViewById<EditText>(R.id.edit_group_name_et).setCompoundDrawables(null, null, null, null)
        }

        findViewById<EditText>(R.id.edit_group_name_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // An empty field hides the clear icon, shows the disabled complete label and hides the
            // clickable one. Any text does the opposite.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(charSequence)) {
                    findViewById<EditText>(R.id.edit_group_name_et).setCompoundDrawables(null, null, null, null)
                    findViewById<TextView>(R.id.complete_disabled_tv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.complete_tv).visibility = View.GONE
                } else {
                    findViewById<EditText>(R.id.edit_group_name_et).setCompoundDrawables(null, null, drawable, null)
                    findViewById<TextView>(R.id.complete_disabled_tv).visibility = View.GONE
                    findViewById<TextView>(R.id.complete_tv).visibility = View.VISIBLE
                }
            }
        })

        // Tapping the right-hand drawable clears the text.
        findViewById<EditText>(R.id.edit_group_name_et).setOnTouchListener(View.OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Checked at tap time because the watcher removes the icon whenever the text is
                // empty.
                if (findViewById<EditText>(R.id.edit_group_name_et).compoundDrawables[2] != null) {
                    // A tap counts as hitting the icon when its raw x is at least the field's
                    // right edge minus the icon width. For example, right 1000 and width 60 clears
                    // on x of 940 or more. Returning true keeps the field from also handling the
                    // event.
                    if (event.rawX >= (findViewById<EditText>(R.id.edit_group_name_et).right - findViewById<EditText>(R.id.edit_group_name_et).compoundDrawables[2].bounds.width())) {
                        findViewById<EditText>(R.id.edit_group_name_et).setText("")
                        return@OnTouchListener true
                    }
                }
            }
            return@OnTouchListener false
        })

        findViewById<TextView>(R.id.complete_tv).setOnClickListener {
            val name = findViewById<EditText>(R.id.edit_group_name_et).text.toString()
            val baseUrl = ApiConfig.baseUrl
            // Retrofit instances are cached per base URL in the shared ApiClient.clients map. One
            // is built and stored only when none exists for that URL, using Gson with
            // BooleanAdapter registered for primitive booleans.
            var clientPair = ApiClient.clients[baseUrl]
            if (clientPair == null) {
                val client = ApiClient.createClient()
                val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter()).create()))
                        .addCallAdapterFactory(RxCallAdapterFactory.create()).build()
                clientPair = Pair(client, retrofit)
                ApiClient.clients[baseUrl] = clientPair
            }
            Logger.d("", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
            // After the request succeeds, the local room found by group id gets its type set to
            // the new name, is saved, and the cache is updated. If no local room exists, only the
            // server changes. The screen finishes on the main thread after success.
            // CompleteErrorConsumer ignores errors, so the screen stays open.
            clientPair.second.create(GroupChatApi::class.java).updateGroupName(groupId, name)
                    .toResult(false)
                    .map {
                        val room = ChatDatabase.getDatabase(Pair(applicationContext, currentUser?.colaId
                                ?: "")).chatRoomDao.findRoom(groupId)
                        if (room != null) {
                            room.type = name
                            ChatDatabase.getDatabase(Pair(applicationContext, currentUser?.colaId
                                    ?: "")).chatRoomDao.update(room)
                            GroupInfoCache.INSTANCE.setGroupName(groupId, room.type)
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ finish() }, CompleteErrorConsumer)
        }

        // Puts the cursor at the end of the prefilled name.
        Selection.setSelection(findViewById<EditText>(R.id.edit_group_name_et).text,
                findViewById<EditText>(R.id.edit_group_name_et).length())
    }

    override fun onResume() {
        super.onResume()
        val app = applicationContext as QYGameApp
        // Reloads the user on every resume. Errors are only printed by LoginErrorConsumer, which
        // leaves currentUser unchanged.
        app.loginSource.queryUserInfo()
                .subscribe({ result ->
                    currentUser = result
                }, LoginErrorConsumer)
    }

    override fun onBackPressed() {
        // Unchanged text leaves normally. Any edit, including clearing the field, goes through the
        // save dialog instead.
        if (findViewById<EditText>(R.id.edit_group_name_et).text.toString() == groupName) {
            super.onBackPressed()
        } else {
            // Passes a snapshot of the current text, so later typing does not reach the dialog
            // until the next back press.
            confirmDialog.setRoomInfo(groupId, findViewById<EditText>(R.id.edit_group_name_et).text.toString(), currentUser?.colaId
                    ?: "")
            confirmDialog.showAllowingStateLoss(supportFragmentManager, "ConfirmGroupNameDialogFragment")
        }
    }

    /**
     * Shown when leaving with edits. It works only from the values given to setRoomInfo and
     * reaches its host by casting context to EditGroupNameActivity, so it has to be shown from
     * that activity.
     */
    class ConfirmGroupNameDialogFragment : BaseDialogFragment() {

        private var chatRoomId = ""
        private var chatRoomName = ""
        private var colaId = ""

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setStyle(STYLE_NO_TITLE, R.style.Dialog_NoTitle)
        }

        override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.dialog_fragment_confirm_group_name, container)
        }

        override fun onStart() {
            super.onStart()
            // Listeners are bound in onStart, once the view inflated in onCreateView exists.
            // Choosing not to save just finishes the host without a request.
            view!!.findViewById<TextView>(R.id.not_save_tv).setOnClickListener {
                (context as EditGroupNameActivity).finish()
            }

            view!!.findViewById<TextView>(R.id.save_tv).setOnClickListener {
                // Blank or whitespace-only names show a toast and stop before any request is sent.
                if (TextUtils.isEmpty(chatRoomName.trim())) {
                    toast("群名不能为空")
                    return@setOnClickListener
                }
                // Names rejected by this check also show a toast and return without sending.
                if (chatRoomName.hasEmoji() || chatRoomName.contains("")) {
                    toast("请输入中英文或符号")
                    return@setOnClickListener
                }
                // Repeats the activity's per-URL client lookup and save sequence using the
                // dialog's stored id, name and user id. On success it finishes the host, and
                // DialogSaveErrorConsumer ignores any error.
                val baseUrl = ApiConfig.baseUrl
                var clientPair = ApiClient.clients[baseUrl]
                if (clientPair == null) {
                    val client = ApiClient.createClient()
                    val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                            .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                    .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter()).create()))
                            .addCallAdapterFactory(RxCallAdapterFactory.create()).build()
                    clientPair = Pair(client, retrofit)
                    ApiClient.clients[baseUrl] = clientPair
                }
                Logger.d("", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
                clientPair.second.create(GroupChatApi::class.java).updateGroupName(chatRoomId, chatRoomName)
                        .toResult(false)
                        .map {
                            val room = ChatDatabase.getDatabase(Pair(context?.applicationContext!!, colaId)).chatRoomDao.findRoom(chatRoomId)
                            if (room != null) {
                                room.type = chatRoomName
                                ChatDatabase.getDatabase(Pair(context?.applicationContext!!, colaId)).chatRoomDao.update(room)
                                GroupInfoCache.INSTANCE.setGroupName(chatRoomId, room.type)
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ (context as EditGroupNameActivity).finish() }, DialogSaveErrorConsumer)
            }
        }

        /**
         * Must be called before the dialog is shown, because the save handler reads only these
         * fields.
         */
        fun setRoomInfo(chatRoomId: String, chatRoomName: String, colaId: String) {
            this.chatRoomId = chatRoomId
            this.chatRoomName = chatRoomName
            this.colaId = colaId
        }
    }

    companion object {

        /**
         * Intent extra keys for the group id and the original name that onCreate reads.
         */
        val GROUP_ID_TAG = "group_id_tag"
        val GROUP_NAME_TAG = "group_name_tag"
    }
}

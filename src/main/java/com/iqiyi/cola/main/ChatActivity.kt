/*
 * Hosts the chat screen: it reads users, room, game and source extras from its launching intent,
 * hands them to a ChatFragment in R.id.container, and forwards back presses, keyboard changes and
 * full-screen key events to that fragment. The EaseUI room category follows the chat kind and is
 * reset to OTHER on destroy. A later intent either asks the activity to close, which onStart or
 * onRestart carries out, or reopens the fragment after a background database lookup picks
 * one-to-one or group chat. Finished games arrive as intent extras or as a sticky GameEndingEvent
 * for the same chatRoomId.
 */
package com.iqiyi.cola.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.view.WindowManager
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.SoftKeyboardWatcher
import com.qmuiteam.qmui.util.QMUIDeviceHelper
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.game.event.GameEndingEvent
import com.iqiyi.cola.game.event.GameStartConfigEvent
import com.iqiyi.cola.game.model.GameResult
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.match.model.source.GameRoomInfo
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.models.User
import com.iqiyi.cola.util2.NotchUtil
import io.reactivex.rxkotlin.addTo
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatActivity : PushDispatchActivity(), SoftKeyboardWatcher.Listener {

    private var gameId: String? = null
    /**
     * 0 is a one-to-one chat and 1 a group chat, as the lookup in onNewIntent assigns them; only 0
     * reads an opposite user.
     */
    var chatType: Int = 0
    var chatRoomId: String? = null
        private set
    private var currentUser: User? = null
    private var oppositeUser: User? = null
    private var gameRoomId: Long = 0
    /**
     * Can become null when the extra is missing or of another type, so each reader falls back to
     * OTHER.
     */
    private var sourceType: RoomCategory? = RoomCategory.OTHER

    private var chatFragment: ChatFragment? = null

    /**
     * Set from the SHOULD_CLOSE_KEY extra of each new intent; onStart and onRestart finish the
     * activity while it is true.
     */
    private var shouldClose = false

    /**
     * Holds the room lookups started by onNewIntent so onDestroy can cancel a pending one.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full screen is set only when no notch is found, hasNavBar reports a bar, and
        // hasNavigationBar finds no height difference.
        if (!NotchUtil.hasNotch(this) &&
                hasNavBar(this) && !hasNavigationBar()) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        setContentView(R.layout.em_activity_chat)
        SoftKeyboardWatcher.watch(this, this)
        // The cast to a non-null User throws when currentUserInfo is missing, so the launching
        // intent must carry it; for chatType 0 the same holds for userInfoOpp.
        currentUser = intent.getParcelableExtra("currentUserInfo") as User
        chatRoomId = intent.getStringExtra("chatRoomId")
        gameId = intent?.getStringExtra("gameId")
        sourceType = intent?.getSerializableExtra("sourceType") as? RoomCategory
        gameRoomId = intent?.getLongExtra(GAME_ROOM_ID_KEY, 0) ?: 0L
        chatType = intent.getIntExtra("chatType", 0)

        if (chatType == 0) {
            oppositeUser = intent.getParcelableExtra("userInfoOpp") as User
        }

        if (chatType == 0) {
            EaseUI.getInstance().setRoomCategory((sourceType ?: RoomCategory.OTHER).value)
        } else {
            EaseUI.getInstance().setRoomCategory(RoomCategory.CHATGROUP.value)
        }

        // After recreation the fragment manager has already restored the fragment with its saved
        // arguments, so a new one is built and added only on first creation.
        chatFragment = supportFragmentManager.findFragmentById(R.id.container) as? ChatFragment
        if (chatFragment == null) {
            chatFragment = ChatFragment()
            chatFragment?.apply {
                arguments = Bundle().apply {
                    putParcelable("userInfoOpp", this@ChatActivity.oppositeUser)
                    putParcelable("currentUserInfo", this@ChatActivity.currentUser)
                    putString("chatRoomId", this@ChatActivity.chatRoomId)
                    putString("gameId", this@ChatActivity.gameId)
                    putInt("chatType", this@ChatActivity.chatType)
                    putSerializable("sourceType", this@ChatActivity.sourceType)
                    putString("currentGameRoomId", this@ChatActivity.gameRoomId.toString())
                }
                // Added at once, so the fragment is attached when register below delivers a sticky
                // GameEndingEvent and when sendBadgeFlag hands it a game result.
                supportFragmentManager.beginTransaction().add(R.id.container, this).commitNow()
            }
        }
        // Registering delivers any pending sticky GameEndingEvent at once to onReceive.
        EventBus.getDefault().register(this)
        sendBadgeFlag(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing afterwards stops a pending room lookup from touching the fragment after
        // destruction.
        EaseUI.getInstance().setRoomCategory(RoomCategory.OTHER.value)
        EventBus.getDefault().unregister(this)
        disposables.dispose()
    }

    override fun onStart() {
        super.onStart()
        if (shouldClose) {
            finish()
            return
        }
    }

    override fun onRestart() {
        super.onRestart()
        if (shouldClose) {
            finish()
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // A close request skips every update and the room lookup; the fields keep their
            // previous values.
            shouldClose = intent.getBooleanExtra(SHOULD_CLOSE_KEY, false)
            if (shouldClose) {
                return
            }
            currentUser = intent.getParcelableExtra("currentUserInfo") as? User
            sourceType = intent.getSerializableExtra("sourceType") as? RoomCategory
            chatRoomId = intent.getStringExtra("chatRoomId")
            gameId = intent.getStringExtra("gameId")
        }
        // Single.just only carries the lookup: map queries the database on the io scheduler and
        // the result is applied on the main thread. If currentUser or its colaId is null, the !!
        // throws inside map, ErrorPrinter gets the error and nothing changes.
        val disposable = Single.just(1)
                .subscribeOn(Schedulers.io())
                .map {
                    //传入的chatRoomId在本地数据库中找不到时按单聊处理，否则按群聊处理
                    ChatDatabase.getDatabase(Pair(this, currentUser?.colaId!!)).chatRoomDao.findRoom(chatRoomId.toString()) == null
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Example: a chatRoomId with no row in the local database gives true, so
                    // chatType becomes 0 and userInfoOpp is read from the new intent.
                    chatType = if (it) {
                        Logger.instance.debug("ChatActivity", "单聊")
                        0
                    } else {
                        Logger.instance.debug("ChatActivity", "群聊")
                        1
                    }
                    if (chatType == 0) {
                        oppositeUser = intent?.getParcelableExtra("userInfoOpp") as? User
                    }
                    if (chatType == 0) {
                        EaseUI.getInstance().setRoomCategory(sourceType?.value ?: RoomCategory.OTHER.value)
                    } else {
                        EaseUI.getInstance().setRoomCategory(RoomCategory.CHATGROUP.value)
                    }
                    Logger.instance.debug("ChatActivity", "registerChatListener")
                    chatFragment?.observeMessages(oppositeUser, currentUser, chatType)
                    Logger.instance.debug("ChatActivity", "initChatRoom")
                    chatFragment?.openChat(oppositeUser, currentUser, chatRoomId, gameId, chatType)
                    // Runs after openChat, so a game result carried by this intent is shown in the
                    // chat just opened.
                    sendBadgeFlag(intent)
                }, ErrorPrinter)
        disposable.addTo(disposables)
    }

    /**
     * All three extras must be present; if any is missing or of another type nothing happens. The
     * event goes straight to the fragment rather than through EventBus.
     */
    private fun sendBadgeFlag(intent: Intent?) {
        intent?.let {
            val gameResult = it.getParcelableExtra(GAME_RESULT_KEY) as? GameResult
            val gameRoomInfo = it.getParcelableExtra(GAME_ROOM_INFO_KEY) as? GameRoomInfo
            val lastGameSyncMsg = it.getParcelableExtra(GAME_LAST_SYNC_MSG_KEY) as? GameSyncMsg
            if (gameRoomInfo != null && gameResult != null && lastGameSyncMsg != null) {
                chatFragment?.onGameFinish(GameEndingEvent(gameResult, lastGameSyncMsg, gameRoomInfo, false))
            }
        }
    }

    override fun onBackPressed() {
        // super is not called, so leaving the screen on back is up to the fragment.
        chatFragment?.onBackPressed()
    }

    override fun onKeyboardShown() {
        chatFragment?.onKeyboardShown()
    }

    override fun onKeyboardHidden() {
        chatFragment?.onKeyboardHidden()
    }

    /**
     * True when the display height including system decorations differs from the usable height,
     * for example 2340 against 2210 pixels when a 130-pixel bar takes space.
     */
    private fun hasNavigationBar(): Boolean {
        val window = windowManager
        val display = window.defaultDisplay
        val size = Point()
        val realSize = Point()
        display.getSize(size) // 屏幕尺寸 不包含虚拟功能键高度

        display.getRealSize(realSize) // 屏幕尺寸 包含虚拟功能键高度

        if (realSize.y != size.y) {

            return true

        } else {

            return false

        }

    }


    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (hasFullscreenFlag(this)) {
            // In full screen the chat input sees the key first. The default dispatch runs when it
            // returns false or the fragment is null.
            var ret = chatFragment?.dispatchKeyEventInFullScreen(event) ?: false
            if (!ret) {
                ret = super.dispatchKeyEvent(event)
            }
            ret
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    fun hasFullscreenFlag(activity: Activity): Boolean {
        val window = activity.window
        val attrs = window.attributes
        val flagTranslucentStatus = WindowManager.LayoutParams.FLAG_FULLSCREEN
        // Tests the current window flags, so it reflects the FLAG_FULLSCREEN set in onCreate; with
        // flags 0x400 and the flag 0x400 the result is true.
        return attrs.flags and flagTranslucentStatus != 0
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceive(event: GameStartConfigEvent) {
    }

    /** A game played from this chat's room has ended (GameController posts it sticky): the chat shows its result. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceive(event: GameEndingEvent) {
        // Returning before removal leaves the sticky event for the chat on its own room; removing
        // it before handing it on keeps a later register from delivering the same result again.
        val fragment = chatFragment ?: return
        if (event.roomInfo.chatRoomId != chatRoomId) {
            return
        }
        EventBus.getDefault().removeStickyEvent(event)
        fragment.onGameFinish(event)
    }

    companion object {
        private const val SHOULD_CLOSE_KEY = "com.iqiyi.cola.main.ChatActivity.shouldClose"
        const val GAME_ROOM_ID_KEY = "com.iqiyi.cola.main.ChatActivity.GameRoomId"
        private const val GAME_RESULT_KEY = "com.iqiyi.cola.main.ChatActivity.GameResult"
        private const val GAME_LAST_SYNC_MSG_KEY = "com.iqiyi.cola.main.ChatActivity.GameLastSyncMsg"
        private const val GAME_ROOM_INFO_KEY = "com.iqiyi.cola.main.ChatActivity.GameRoomInfo"

        fun hasNavBar(context: Context?): Boolean {
            if (context == null || context !is Activity) {
                return false
            }

            // On Xiaomi devices the global setting decides: 0, or no value at all, means a bar is
            // shown.
            if (QMUIDeviceHelper.isXiaomi()) {
                return Settings.Global.getInt((context as Activity).contentResolver, "force_fsg_nav_bar", 0) == 0
            }
            if (Build.VERSION.SDK_INT >= 17) {
                val size = Point()
                val realSize = Point()
                val display = (context as Activity).windowManager.defaultDisplay
                display.getSize(size)
                display.getRealSize(realSize)
                return realSize.y != size.y
            } else {
                // Before API 17, a device with neither a permanent menu key nor a hardware back
                // key is taken to have an on-screen bar.
                val menu = ViewConfiguration.get(context).hasPermanentMenuKey()
                val back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
                return !menu && !back
            }
        }
    }
}

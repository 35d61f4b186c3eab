/*
 * Shows a non-modal notification across the top of the screen for a game invitation from either a
 * single user or a chat room. bindMessage stores the message and parses its JSON body into a
 * GameInvite. onStart then fills in the avatar and title according to chatRoomType, looks up the
 * game's name in the local game database off the main thread, and wires the ignore and accept
 * buttons. Accepting closes the dialog at once, then opens ChatActivity on the room once the
 * current user is fetched. detailDisposable is disposed in onStop and the dismiss timer in
 * onDestroyView.
 */
package com.iqiyi.cola.push

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.google.gson.Gson
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.model.GameInvite
import com.iqiyi.cola.friends.widget.GroupIconGenerator
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util2.NotchUtil
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.view.ImageCircleView
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class GameInvitePushNotify : BaseDialogFragment() {

    private lateinit var imMessage: IMMessage

    /**
     * This is null until bindMessage parses it. The game lookup in onStart force-unwraps its
     * gameId.
     */
    private var messageBody: GameInvite? = null

    private var disposable: Disposable? = null

    /**
     * The lookup is recreated on every onStart and disposed in onStop, so a late result cannot
     * write to the view after the fragment stops.
     */
    private var detailDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog_NoTitle_NoDim)
    }

    override fun onStop() {
        detailDisposable?.dispose()
        super.onStop()
    }

    override fun onDestroyView() {
        disposable?.dispose()
        // This cancels a pending scheduleDismiss timer before the view is torn down.
        disposable = null
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.dialog_fragment_game_invite_push_notify, container)
    }

    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.TOP
        // On a notched screen the top offset adds the safe inset so the dialog sits below the
        // cutout. For example, if 4dp converts to 12px and the inset is 80px, y becomes 92.
        if (NotchUtil.hasNotch(activity)) {
            lp.y = DensityUtils.dp2px(this@GameInvitePushNotify, 4f) + NotchUtil.getSafeInsetTop(activity!!)
        } else {
            lp.y = DensityUtils.dp2px(this@GameInvitePushNotify, 4f);
        }
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL

    }

    override fun onStart() {
        super.onStart()
        // All binding happens here because the view already exists, so view!! holds. It runs again
        // on every start, replacing the listeners.
        val chatType = imMessage.chatRoomType
        val userId = imMessage.sender
        val nickName = imMessage.nickName
        val chatRoomId = imMessage.chatRoomId.toString()

        val iconIV = view!!.findViewById<ImageCircleView>(R.id.iconICV)

        var avatarUrl = ""
        // chatType 0 loads the sender's avatar and 1 generates a room icon. Any other value leaves
        // the icon and title untouched. For rooms avatarUrl stays empty and is passed that way
        // into User on accept.
        if (chatType == 0) {
            avatarUrl = imMessage.userIcon ?: ""
            GlideApp.with(iconIV).load(avatarUrl).into(iconIV)
        } else if (chatType == 1) {
            GroupIconGenerator().loadChatRoomIcons(context!!, chatRoomId.toLong(), getLayoutInflater(), userId.toString(), iconIV)
        }
        val nickTV  = view!!.findViewById<TextView>(R.id.nickTV)
        if (chatType == 0) {
            nickTV.text = nickName
        } else if (chatType == 1) {
            nickTV.text = imMessage.chatRoomName
        }


        // the game detail is looked up on the io thread, the text is set on the main thread
        detailDisposable = Single.just(1)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map {
                    GameMetaDatabase.getInstance(activity?.application!!).gameDetailDao.findById(messageBody?.gameId?.toInt()!!)!!
                }
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    val content = resources.getString(R.string.game_invite_content_placeholder, it.gameName)
                    val contentTV = view!!.findViewById<TextView>(R.id.contentTV)
                    if (chatType == 0) {
                        contentTV.text = content
                    } else if (chatType == 1) {
                        // For a room the sender's nickname is shown in brackets before the invite
                        // text.
                        contentTV.text = "[" + nickName + "]：" + content
                    }

                }, {

                })


        view!!.findViewById<TextView>(R.id.ignoreTV).setOnClickListener {
            PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20",
                    map = mapOf("rpage" to "colapushin", "block" to "colapushin_gameinvite", "position" to "0",
                            "rseat" to "ignore")))
            dismissAllowingStateLoss()
        }
        view!!.findViewById<TextView>(R.id.acceptTV).setOnClickListener {
            PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20",
                    map = mapOf("rpage" to "colapushin", "block" to "colapushin_gameinvite", "position" to "0",
                            "rseat" to "agree")))
            // The context is captured before dismissing, because a detached fragment's context
            // becomes null. The later subscription still needs it to start the activity.
            val ctx = context!!
            dismissAllowingStateLoss()

            (ctx.applicationContext as QYGameApp).loginSource.queryUserInfo2()
                    .subscribe({
                        val userInfoOpp = User(userId.toString(), nickName = nickName ?: "", userIcon = avatarUrl)
                        val data = Bundle()
                        data.putInt("chatType",chatType)
                        data.putParcelable("userInfoOpp", userInfoOpp)
                        data.putParcelable("currentUserInfo", it)
                        data.putString("chatRoomId", chatRoomId)
                        val intent = Intent(ctx,ChatActivity::class.java)
                        intent.putExtras(data)
                        ctx.startActivity(intent)
                    }, {
                        it.printStackTrace()
                    })
        }

    }


    fun scheduleDismiss() {
        disposable?.dispose()
        // Disposing the previous timer first makes repeated calls restart the five-second
        // countdown rather than run several timers.
        disposable = Completable.timer(5L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe({
                    dismissAllowingStateLoss()
                }, {
                    it.printStackTrace()
                })
    }

    fun bindMessage(imMessage: IMMessage) {
        this.imMessage = imMessage
        val gson = Gson()
        // The parsed body supplies the gameId that onStart uses for the database lookup.
        this.messageBody = gson.fromJson(imMessage.message, GameInvite::class.java)

    }

}

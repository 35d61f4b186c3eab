/*
 * Shows one competition-room member as a card: avatar, nickname, score, markers, a send-flower
 * button, an accept-friend panel, a timed "stronger" panel and a looping voice animation. Callers
 * set roomId and myColaId, then bind a MemberInfo with setMemberInfo or bindMemberInfo; reset
 * clears the card, its timers and its animations so it can be reused. A received flower drives a
 * three-phase animation (show, middle, end). Its state lives in animating, middleFinished and the
 * sendFlowerList queue, and its end timer and the stronger-panel timer are posted to
 * DensityUtil.mainHandler(). Sending a flower checks a local balance, then posts a gift request
 * through a Retrofit client cached per base URL.
 */
package com.iqiyi.cola.competitionroom.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import android.support.v7.app.AppCompatActivity
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.competitionroom.CompetitionRoomApi
import com.iqiyi.cola.competitionroom.CompetitionRoomWaitActivity
import com.iqiyi.cola.competitionroom.CompetitionUserInfoDialog
import com.iqiyi.cola.competitionroom.model.MemberInfo
import com.iqiyi.cola.competitionroom.model.SendFlowerItem
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.model.GiftConfig
import com.iqiyi.cola.main.data.SelectedIndexHolder
import com.iqiyi.cola.user.ChatTextDialog
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.competition_user_item_layout.view.*
import okhttp3.Interceptor
import retrofit2.Retrofit

class CompetitionUserItemView : RelativeLayout {

    /**
     * Null means no member is bound. updateFlowerArea, onFlowerSent, showUserInfo and
     * showAddFriend then do nothing, and setMemberInfo uses the bound colaId to skip rebinding the
     * same member.
     */
    private var memberInfo: MemberInfo? = null
    /**
     * Flowers that arrive while the middle phase is playing wait here in arrival order. When a
     * middle or end phase finishes and the queue is not empty, it takes the first item.
     */
    private var sendFlowerList: ArrayList<SendFlowerItem> = ArrayList()
    private var endFlowerAnimator: AnimatorSet? = null
    private var showFlowerAnimator: AnimatorSet? = null
    /**
     * True from the start of the show phase until an end phase finishes with an empty queue. While
     * it is true, onFlowerSent restarts the middle phase or queues the flower instead of starting
     * a new show phase.
     */
    private var animating: Boolean = false
    /**
     * True while the middle phase plays: it is set when that phase starts and cleared when it ends
     * with an empty queue. A flower that arrives while it is true is queued rather than restarting
     * the animation.
     */
    private var middleFinished: Boolean = false
    /**
     * Posted 1600 ms after the last middle phase ends. onFlowerSent and reset remove it, so the
     * card does not fade out while a newer flower is showing.
     */
    private val endRunnable = Runnable { startEndAnimation() }
    /**
     * Posted 5000 ms after the stronger panel is shown. Every path that hides or replaces that
     * panel removes it first, so an older timer cannot fade out a newer panel.
     */
    private val hideStrongerRunnable = Runnable {
        startHideStrongerAnimation()
    }
    private var roomId: Long = 0
    private var myColaId: String = ""
    private var strongerAnimator: AnimatorSet? = null

    fun setRoomId(roomId: Long) {
        this.roomId = roomId
    }

    fun setMyColaId(colaId: String) {
        myColaId = colaId
    }

    /**
     * Applies the same flower-button rule as bindUserInfo without rebinding: the button shows only
     * in a game and only on another player's card. The loading spinner is hidden so the button
     * starts idle.
     */
    fun updateFlowerArea(isGame: Boolean) {
        if (memberInfo == null) {
            return
        }
        if (isGame && myColaId != memberInfo!!.colaId.toString()) {
            flower_area.visibility = View.VISIBLE
            flower_text.visibility = View.VISIBLE
            flower_loadingView.visibility = View.GONE
        } else {
            flower_area.visibility = View.GONE
        }
    }

    /**
     * Flowers for other members are ignored. When nothing is animating, the show phase starts.
     * When the card is animating outside the middle phase (the show fade, the 1600 ms wait or the
     * end fade), it jumps straight to the middle phase with the new sender's name. During the
     * middle phase the flower is queued.
     */
    fun onFlowerSent(sendFlowerItem: SendFlowerItem) {
        if (memberInfo == null) {
            return
        }
        if (sendFlowerItem.toColaId == memberInfo!!.colaId) {
            if (animating) {
                Logger.instance.debug("flower_animation", "${sendFlowerItem.toColaId} animation is going ...")
                if (!middleFinished) {
                    Logger.instance.debug("flower_animation", "${sendFlowerItem.toColaId} animation is going ... but middle is over")
                    sender_name.text = sendFlowerItem.senderNickName
                    // Drops the pending end timer and stops any end fade. Cancelling a running end
                    // set also fires its onAnimationEnd, which can clear animating. The following
                    // lines therefore restore the flag and set the avatar and name alphas back to
                    // their middle-phase values.
                    DensityUtil.mainHandler().removeCallbacks(endRunnable)
                    endFlowerAnimator?.cancel()
                    animating = true
                    user_icon_area.alpha = 0f
                    sender_name.alpha = 1f
                    startMiddleAnimation()
                } else {
                    Logger.instance.debug("flower_animation", "${sendFlowerItem.toColaId} animation is going ... and middle is going")
                    sendFlowerList.add(sendFlowerItem)
                }
            } else {
                Logger.instance.debug("flower_animation", "${sendFlowerItem.toColaId} animation is over")
                sender_name.text = sendFlowerItem.senderNickName
                endFlowerAnimator?.cancel()
                startShowAnimation()
            }
        }
    }

    /**
     * Show phase: fades the avatar area out and the sender name in, together over 100 ms; its end
     * listener then starts the middle phase. Callers set the sender name text before calling.
     */
    private fun startShowAnimation() {
        animating = true
        Logger.instance.debug("flower_animation", "${memberInfo?.colaId} animation time of start is start")
        val hideAnimator = ObjectAnimator.ofFloat(user_icon_area, "alpha", 1f, 0f).apply {
            duration = 100
        }
        val showAnimator = ObjectAnimator.ofFloat(sender_name, "alpha", 0f, 1f).apply {
            duration = 100
        }
        showFlowerAnimator = AnimatorSet()
        showFlowerAnimator?.playTogether(hideAnimator, showAnimator)
        showFlowerAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                Logger.instance.debug("flower_animation", "${memberInfo?.colaId} animation time of start is over")
                startMiddleAnimation()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                sender_name.visibility = View.VISIBLE
            }

        })
        showFlowerAnimator?.start()
    }

    /**
     * Middle phase: plays send_flower.zip once on flower_animation. Old listeners are removed
     * first, so each run has a single end listener from this class.
     */
    private fun startMiddleAnimation() {
        Logger.instance.debug("flower_animation", "${memberInfo?.colaId} animation time of middle is start")
        flower_animation.cancelAnimation()
        flower_animation.removeAllAnimatorListeners()
        middleFinished = true
        flower_animation.visibility = View.VISIBLE
        flower_animation.setAnimation("send_flower.zip")
        flower_animation.loop(false)
        flower_animation.addAnimatorListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator?) {
            }

            // Example: two flowers are queued during this run. This end takes the first, shows its
            // sender and replays; the next end takes the second; the third end finds the queue
            // empty, clears middleFinished and schedules the end phase 1600 ms later.
            override fun onAnimationEnd(animation: Animator?) {
                if (sendFlowerList.size > 0) {
                    Logger.instance.debug("flower_animation", "${memberInfo?.colaId} animation time of middle is over but list has need execute animation")
                    val flowerItem = sendFlowerList.removeAt(0)
                    sender_name.text = flowerItem.senderNickName
                    // Posting defers the replay until this callback has returned. The view's
                    // animation is then not cancelled, and its listeners not replaced, from inside
                    // its own end callback.
                    DensityUtil.mainHandler().post(object : Runnable {
                        override fun run() {
                            startMiddleAnimation()
                        }
                    })

                } else {
                    Logger.instance.debug("flower_animation", "${memberInfo?.colaId} animation time of middle is over and list no need execute animation")
                    middleFinished = false
                    DensityUtil.mainHandler().postDelayed(endRunnable, 1600)
                }

            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                // The end phase leaves flower_animation at alpha 0, so each run sets it back to be
                // seen.
                flower_animation.alpha = 1f
            }

        })
        flower_animation.playAnimation()
    }

    /**
     * End phase: fades the avatar area back in and fades the sender name and flower animation out,
     * all over 100 ms. The card leaves the animating state only when its end listener finds the
     * queue empty.
     */
    private fun startEndAnimation() {
        Logger.instance.debug("flower_animation", "${memberInfo?.colaId} animation time of end is start")
        val hideAnimator = ObjectAnimator.ofFloat(user_icon_area, "alpha", 0f, 1f).apply {
            duration = 100
        }
        val showAnimator = ObjectAnimator.ofFloat(sender_name, "alpha", 1f, 0f).apply {
            duration = 100
        }
        val hideFlowerAnimator = ObjectAnimator.ofFloat(flower_animation, "alpha", 1f, 0f).apply {
            duration = 100
        }
        endFlowerAnimator = AnimatorSet()
        endFlowerAnimator?.playTogether(hideAnimator, showAnimator, hideFlowerAnimator)
        endFlowerAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (sendFlowerList.size > 0) {
                    Logger.instance.debug("flower_animation", "${memberInfo?.colaId} animation time of end is over but list has need execute animation")
                    val flowerItem = sendFlowerList.removeAt(0)
                    sender_name.text = flowerItem.senderNickName
                    startShowAnimation()
                } else {
                    Logger.instance.debug("flower_animation", "${memberInfo?.colaId} animation time of end is over and list no need execute animation")
                    animating = false
                }

            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }


        })
        endFlowerAnimator?.start()
    }

    /**
     * Both constructors inflate the layout and wire the click listeners, so the synthetic view
     * properties are usable right after construction.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.competition_user_item_layout, this)
        GlideApp.with(score_icon).load(R.drawable.jingsaifang_icon_zhanli).into(score_icon)
        // Loads the app config and picks the gift with giftId 1. When consumeGiftFirst() returns
        // true, it asks for confirmation in a dialog titled with that gift's tips; otherwise it
        // sends at once. If giftConfigs is null, sendFlower gets null and returns without a
        // request. The casts require an AppCompatActivity context whose application is a
        // QYGameApp.
        flower_area.setOnClickListener {
            val app = context?.applicationContext as QYGameApp
            app.loginSource.getAppConfig()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        val giftConfig = it.giftConfigs?.first { it.giftId == 1 }
                        val activity = context as AppCompatActivity
                        val app = activity.applicationContext as QYGameApp
                        if (app.loginSource.consumeGiftFirst()) {
                            val dialog = ChatTextDialog()
                            dialog.setTitle(giftConfig?.tips ?: "")
                                    .setConfirmText("送花")
                                    .setCancelText("取消")
                                    .setListener(object : ChatTextDialog.ChatTextDialogListener {
                                        override fun onConfirm() {
                                            sendFlower(giftConfig)
                                        }
                                    })
                                    .show(activity.supportFragmentManager, "CacheDialog")
                        } else {
                            sendFlower(giftConfig)
                        }

                    }, {
                        Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                    })
        }

        // Opens the member's info dialog and tells it whether the card belongs to the current
        // user. The dialog is kept in userInfoDialog so dismissUserInfoDialog can close it. The
        // context must be a CompetitionRoomWaitActivity.
        user_icon.setOnClickListener {
            val activity = context as CompetitionRoomWaitActivity
            userInfoDialog = CompetitionUserInfoDialog.newInstance(
                    memberInfo?.colaId ?: 0L, roomId, myColaId == memberInfo?.colaId?.toString())
            userInfoDialog?.show(activity.supportFragmentManager, "CompetitionUserInfoDialogfragment")
        }

        agree_friend.setOnClickListener {
            // An unbound card sends an empty colaId string.
            ChatService.getInstance().acceptFriend(memberInfo?.colaId?.toString() ?: "", roomId).subscribe({
                Toast.makeText(context, "已互为好友", Toast.LENGTH_LONG).show()
                // On success add_friend is swapped back to user_info. Errors show a toast and leave
                // the card as it is.
                add_friend.visibility = View.GONE
                user_info.visibility = View.VISIBLE
            }, {
                Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
            })
        }

        GlideApp.with(close).load(R.drawable.jingsaifang_icon_close).into(close)

        // Dismisses the friend panel locally; no request is sent.
        close.setOnClickListener {
            add_friend.visibility = View.GONE
            user_info.visibility = View.VISIBLE
        }

    }

    private var userInfoDialog: CompetitionUserInfoDialog? = null

    /**
     * Checks the gift price against SelectedIndexHolder.selectedIndex before any network call. For
     * example, price 10 with selectedIndex 5 shows the not-enough toast and returns. Otherwise it
     * shows the loading state and disables the button so a second tap cannot send a second
     * request. Both result callbacks restore the idle button.
     */
    private fun sendFlower(giftConfig: GiftConfig?) {
        giftConfig ?: return
        if (SelectedIndexHolder.selectedIndex < giftConfig.price) {
            Toast.makeText(context, "不足${giftConfig.price}金币，送花失败", Toast.LENGTH_LONG).show()
            return
        }

        flower_text.visibility = View.GONE
        flower_loadingView.visibility = View.VISIBLE
        flower_area.isEnabled = false
        // An empty array, so createClient receives no extra interceptors.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // Reuse the cached client for this base URL, creating it on first use
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter())
                            .create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        Logger.instance.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        val api = clientPair.second.create(CompetitionRoomApi::class.java)
        // The first argument matches the giftId 1 that the click handler looks up in the config.
        api.sendGift(1, memberInfo?.colaId?.toString() ?: "", 3, roomId.toString())
                .toResult()
                .subscribeBy(onError = {
                    flower_area.isEnabled = true
                    flower_text.visibility = View.VISIBLE
                    flower_loadingView.visibility = View.GONE
                    if (it is ApiException) {
                        // This error code gets the same not-enough-coins message as the local
                        // check; every other failure shows the exception's own message.
                        if (it.code == "E02003") {
                            Toast.makeText(context, "不足${giftConfig.price}金币，送花失败", Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                        }
                    } else {
                        Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                    }
                }, onSuccess = {
                    flower_area.isEnabled = true
                    flower_text.visibility = View.VISIBLE
                    flower_loadingView.visibility = View.GONE
                })
    }

    /**
     * Binding a colaId that is already bound returns at once, so updated fields for the same
     * member are dropped; bindMemberInfo always rebinds. With showStronger set and non-empty
     * geniusGame and geniusDesc, a StrongerUserView covers the card for 5000 ms before
     * startHideStrongerAnimation fades user_info in. Otherwise user_info shows directly.
     */
    fun setMemberInfo(memberInfo: MemberInfo, showStronger: Boolean = false, isGame: Boolean = false) {
        if (this.memberInfo != null && this.memberInfo?.colaId == memberInfo.colaId) {
            return
        }
        this.memberInfo = memberInfo
        if (showStronger && memberInfo.geniusGame.isNotEmpty() && memberInfo.geniusDesc.isNotEmpty()) {
            val strongerUserView = StrongerUserView(context)
            user_info.visibility = View.GONE
            // user_info is bound while hidden, so it already holds this member's data when the
            // fade reveals it.
            bindUserInfo(memberInfo, isGame)
            // Stops an earlier fade and timer so a previous member's panel cannot hide this one
            // early.
            strongerAnimator?.cancel()
            DensityUtil.mainHandler().removeCallbacks(hideStrongerRunnable)
            stronger.removeAllViews()
            stronger.addView(strongerUserView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            stronger.visibility = View.VISIBLE
            stronger.alpha = 1f
            strongerUserView.setMemberInfo(memberInfo)
            DensityUtil.mainHandler().postDelayed(hideStrongerRunnable, 5000)
        } else {
            stronger.visibility = View.GONE
            stronger.removeAllViews()
            strongerAnimator?.cancel()
            DensityUtil.mainHandler().removeCallbacks(hideStrongerRunnable)

            user_info.visibility = View.VISIBLE
            bindUserInfo(memberInfo, isGame)
        }
    }

    /**
     * Unlike setMemberInfo, always rebinds, even for the same member, and never shows the stronger
     * panel.
     */
    fun bindMemberInfo(memberInfo: MemberInfo, isGame: Boolean) {
        this.memberInfo = memberInfo
        stronger.visibility = View.GONE
        stronger.removeAllViews()
        strongerAnimator?.cancel()
        DensityUtil.mainHandler().removeCallbacks(hideStrongerRunnable)
        user_info.visibility = View.VISIBLE
        bindUserInfo(memberInfo, isGame)
    }

    /**
     * Acts only when passportId matches the bound member and memberRole, copied from mcuState in
     * the last bind, is neither 0 nor 2. Before any bind memberRole is 0, so the call does
     * nothing. A sex of 1 selects man_data.json and any other value woman_data.json; the animation
     * loops until it is hidden.
     */
    fun setVoiceVisible(passportId: Long, isShow: Boolean) {
        if (memberInfo?.passportId == passportId && (memberRole != 2 && memberRole != 0)) {
            if (isShow) {
                room_back_voice.visibility = View.VISIBLE
                if (memberInfo?.sex == 1) {
                    room_back_voice.setAnimation("man_data.json")
                } else {
                    room_back_voice.setAnimation("woman_data.json")
                }
                room_back_voice.loop(true)
                room_back_voice.playAnimation()
            } else {
                room_back_voice.cancelAnimation()
                room_back_voice.visibility = View.GONE
            }
        }
    }

    /**
     * Unlike showUserInfo, this leaves user_info's visibility unchanged.
     */
    fun hideStronger() {
        strongerAnimator?.cancel()
        DensityUtil.mainHandler().removeCallbacks(hideStrongerRunnable)
        stronger.removeAllViews()
        stronger.visibility = View.GONE
    }

    /**
     * Copied from memberInfo.mcuState in bindUserInfo and read only by setVoiceVisible; reset puts
     * it back to 0.
     */
    private var memberRole: Int = 0
    /**
     * Returns the card to its unbound state. It cancels both timers, every animation and the
     * flower queue, and hides the stronger, friend and info panels. myColaId is kept, so a reused
     * card still recognises the current user.
     */
    fun reset() {
        strongerAnimator?.cancel()
        DensityUtil.mainHandler().removeCallbacks(hideStrongerRunnable)
        memberInfo = null
        DensityUtil.mainHandler().removeCallbacks(endRunnable)
        sendFlowerList.clear()
        showFlowerAnimator?.cancel()
        endFlowerAnimator?.cancel()
        flower_animation.cancelAnimation()
        flower_animation.removeAllAnimatorListeners()
        room_back_voice.cancelAnimation()
        room_back_voice.visibility = View.GONE
        middleFinished = false
        animating = false
        roomId = 0
        memberRole = 0
        stronger.removeAllViews()
        stronger.visibility = View.GONE
        add_friend.visibility = View.GONE
        user_info.visibility = View.GONE
    }

    /**
     * Also resets the flower visuals to idle: the avatar area is opaque and the flower animation
     * and sender name are hidden.
     */
    private fun bindUserInfo(memberInfo: MemberInfo, isGame: Boolean) {
        user_icon_area.visibility = View.VISIBLE
        user_icon_area.alpha = 1f
        flower_animation.visibility = View.GONE
        sender_name.visibility = View.GONE
        GlideApp.with(user_icon).load(memberInfo.userIcon)
                .placeholder(R.drawable.default_icon)
                .into(user_icon)

        nick_name.text = memberInfo.nickName

        // A totalScore of 0 or less shows will_game instead of the score.
        if (memberInfo.totalScore > 0) {
            totalScore_area.visibility = View.VISIBLE
            will_game.visibility = View.GONE
            totalScore.text = memberInfo.totalScore.toString()
        } else {
            totalScore_area.visibility = View.GONE
            will_game.visibility = View.VISIBLE
        }

        if (memberInfo.statusCode == 3) {
            jie_suan.visibility = View.VISIBLE
        } else {
            jie_suan.visibility = View.GONE
        }

        // colaId is compared by its string form against myColaId. setMyColaId must therefore be
        // called before binding, or my_self and the flower button will be wrong.
        if (myColaId == memberInfo.colaId.toString()) {
            my_self.visibility = View.VISIBLE
            GlideApp.with(my_self).load(R.drawable.jingsaifang_icon_me).into(my_self)
        } else {
            my_self.visibility = View.GONE
        }

        if (isGame && myColaId != memberInfo.colaId.toString()) {
            flower_area.visibility = View.VISIBLE
            flower_text.visibility = View.VISIBLE
            flower_loadingView.visibility = View.GONE
        } else {
            flower_area.visibility = View.GONE
        }

        if (memberInfo.totalRank == 1) {
            rank_icon.visibility = View.VISIBLE
            GlideApp.with(rank_icon).load(R.drawable.jingsaifang_waitingpage_icon_crown).into(rank_icon)
        } else {
            rank_icon.visibility = View.GONE
        }

        // A sex of 0 gets one border color and any other value gets the other; showAddFriend uses
        // the same split with its own colors.
        if (memberInfo.sex == 0) {
            user_icon.setBorderColor(Color.parseColor("#FF81A1"))
        } else {
            user_icon.setBorderColor(Color.parseColor("#6EAFFF"))
        }

        memberRole = memberInfo.mcuState

    }

    /**
     * A 400 ms crossfade from the stronger panel to user_info. user_info is made visible at the
     * start because setMemberInfo left it gone. The panel's child view is removed only when the
     * fade ends.
     */
    private fun startHideStrongerAnimation() {
        val hideAnimator = ObjectAnimator.ofFloat(stronger, "alpha", 1f, 0f).apply {
            duration = 400
        }
        val showAnimator = ObjectAnimator.ofFloat(user_info, "alpha", 0f, 1f).apply {
            duration = 400
        }
        strongerAnimator = AnimatorSet()
        strongerAnimator?.playTogether(hideAnimator, showAnimator)
        strongerAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                stronger.removeAllViews()
                stronger.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                user_info.visibility = View.VISIBLE
            }

        })
        strongerAnimator?.start()
    }

    /**
     * Hides the stronger panel at once and shows user_info, skipping the fade; does nothing when
     * no member is bound.
     */
    fun showUserInfo() {
        memberInfo ?: return
        strongerAnimator?.cancel()
        DensityUtil.mainHandler().removeCallbacks(hideStrongerRunnable)
        stronger.removeAllViews()
        stronger.visibility = View.GONE
        user_info.visibility = View.VISIBLE
    }

    fun dismissUserInfoDialog() {
        userInfoDialog?.dismissAllowingStateLoss()
    }

    /**
     * Shows the friend panel only for the bound member's colaId and fills it from the bound
     * MemberInfo. close, or a successful agree_friend, swaps it back to user_info.
     */
    fun showAddFriend(colaId: Long) {
        if (memberInfo != null && colaId == memberInfo?.colaId) {
            user_info.visibility = View.GONE
            add_friend.visibility = View.VISIBLE
            GlideApp.with(add_user_icon).load(memberInfo?.userIcon)
                    .placeholder(R.drawable.default_icon)
                    .into(add_user_icon)
            if (memberInfo?.sex == 0) {
                add_user_icon.setBorderColor(Color.parseColor("#FF86EB"))
            } else {
                add_user_icon.setBorderColor(Color.parseColor("#5CA5FF"))
            }
            add_nick_name.text = memberInfo?.nickName
        }
    }
}

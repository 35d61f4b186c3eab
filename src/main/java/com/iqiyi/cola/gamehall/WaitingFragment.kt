package com.iqiyi.cola.gamehall

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.google.gson.Gson
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.util.mainHandler
import com.iqiyi.cola.util.toast
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.game.event.GameStartConfigEvent
import com.iqiyi.cola.game.event.StartGameFailedEvent
import com.iqiyi.cola.gamehall.event.GameSyncEvent
import com.iqiyi.cola.gamehall.event.TeamRoomEvent
import com.iqiyi.cola.gamehall.model.TeamRoomInfo
import com.iqiyi.cola.gamehall.widget.WaitingSeatView
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.onetime.OneTimeRequest
import com.iqiyi.cola.util2.NotchUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_waiting.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

internal class WaitingFragment : Fragment() {

    /**
     * Cached so that the fragment inflates its layout only once and hands back the same view if
     * onCreateView runs again.
     */
    private var rootView: View? = null

    private lateinit var allSeats: Array<WaitingSeatView>

    private lateinit var mGameDetail: GameDetail

    private lateinit var mRoleList: ArrayList<RoleInfo>

    /**
     * Built from mRoleList keyed by roleId. If two roles share an id, toMap keeps the later one.
     */
    private var roleMap: ArrayMap<Int, RoleInfo>? = null

    /**
     * Becomes true only in onReceiveStartNotify. Outside code can read it but not set it.
     */
    var started = false
        private set

    /**
     * This is the 10-second full-room timeout. It is replaced on each full-room update and
     * cancelled by any start or failure event.
     */
    private var countdownDisposable: Disposable? = null

    /**
     * This is the 3-second countdown shown after a failed start, and it is disposed in
     * onDestroyView.
     */
    private var failedCountdownDisposable: Disposable? = null

    private val seatAnimators = ArrayList<ObjectAnimator>()

    /**
     * Holds each seat's starting translationY, and the update listeners then overwrite it with the
     * live animated value. Values stay between 0 and 52, and the array is handed to GameController
     * when the game starts.
     */
    private val seatOffsets = floatArrayOf(26f, 0f, 26f, 52f)

    /**
     * Entry i is the seat image for seat i, in the same order as allSeats.
     */
    private val seatResources = arrayOf(
            WaitingSeatView.greenSeat,
            WaitingSeatView.yellowSeat,
            WaitingSeatView.blueSeat,
            WaitingSeatView.redSeat
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_waiting, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On notched screens the start guideline is moved right by the left safe inset, so the
        // content clears the cutout.
        if (NotchUtil.hasNotch(activity)) {
            val leftSideSafeInsets = NotchUtil.getSafeInsetLeft(activity)
            val notchScrollVeiw = startGuideline
            val layoutParams = notchScrollVeiw.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.marginStart = leftSideSafeInsets
            startGuideline.layoutParams = layoutParams
        }
        EventBus.getDefault().register(this)

        super.onViewCreated(view, savedInstanceState)
        allSeats = arrayOf(
                seat1,
                seat2,
                seat3,
                seat4
        )

        val interpolator = LinearInterpolator()
        // Pairs of seats move against each other. Seat 0 goes 26→0→52→26 and seat 2 goes
        // 26→52→0→26, each over 6 s before restarting. Seats 1 and 3 swing 0↔52 and 52↔0 over 3 s,
        // reversing direction each time.
        allSeats.forEachIndexed { index, waitingSeatView ->
            waitingSeatView.setRes(seatResources[index])
            val initOffset = seatOffsets[index]
            waitingSeatView.translationY = initOffset
            val animator = when (index) {
                0 -> {
                    ObjectAnimator.ofFloat(waitingSeatView, "translationY", initOffset, 0f, 52f, initOffset).apply {
                        duration = 6000L
                        repeatMode = ValueAnimator.RESTART
                    }
                }
                1 -> {
                    ObjectAnimator.ofFloat(waitingSeatView, "translationY", 0f, 52f).apply {
                        duration = 3000L
                        repeatMode = ValueAnimator.REVERSE
                    }
                }
                2 -> {
                    ObjectAnimator.ofFloat(waitingSeatView, "translationY", initOffset, 52f, 0f, initOffset).apply {
                        duration = 6000L
                        repeatMode = ValueAnimator.RESTART
                    }
                }
                3 -> {
                    ObjectAnimator.ofFloat(waitingSeatView, "translationY", 52f, 0f).apply {
                        duration = 3000L
                        repeatMode = ValueAnimator.REVERSE
                    }
                }
                else -> {
                    ObjectAnimator.ofFloat(waitingSeatView, "translationY", 52f, 0f).apply {
                        duration = 3000L
                        repeatMode = ValueAnimator.REVERSE
                    }
                }
            }
            // All seats share one linear interpolator. With infinite repeats they only stop when
            // they are paused in applyTeamRoom or cancelled in onDestroyView.
            animator.interpolator = interpolator
            animator.repeatCount = ValueAnimator.INFINITE
            // keep the current offset of each seat, it is handed over when the game starts
            animator.addUpdateListener {
                seatOffsets[index] = it.animatedValue as Float
            }
            animator.start()
            seatAnimators.add(animator)
        }

        // These arguments come from newInstance. If gameDetail or teamRoleList is missing, the !!
        // below throws.
        val gameModel = arguments?.getParcelable<GameDetail>("gameDetail")
        gameModel?.let {
            tipsTv.setTips(it.tips.toList())
            tipsTv.startTips()
        }
        mGameDetail = gameModel!!
        val param = arguments?.getParcelable<TeamRoomInfo>("teamRoomInfo")
        mRoleList = arguments?.getParcelableArrayList<RoleInfo>("teamRoleList")!!
        mRoleList.run {
            roleMap = ArrayMap()
            roleMap?.putAll(map { r -> r.roleId to r }.toMap())
        }

        // The chronometer counts the waiting time until onReceiveStartNotify stops and hides it.
        chronometer.start()

        // This seats the members passed in the arguments.
        applyTeamRoom(param)
    }

    private fun applyTeamRoom(param: TeamRoomInfo?) {
        // A null room leaves the seats and timers exactly as they are.
        if (param == null) {
            return
        }
        // Member i takes seat i, so list order decides placement. Seats past the list are emptied.
        allSeats.forEachIndexed { index, seat ->
            seat.setTeamMember(param.teamMemberInfoList.getOrNull(index))
        }

        // Exactly four members fills every seat. intervalRange(0, 10, 0, 1 s) emits 0 through 9 at
        // 0 through 9 s and then completes, so the exit fires about 9 s later. The earlier timer
        // is disposed first, so a repeated full-room notify restarts the countdown instead of
        // stacking a second one.
        if (param.teamMemberInfoList.size == 4) {
            seatAnimators.forEach {
                it.pause()
            }

            countdownDisposable?.dispose()
            countdownDisposable = Observable.intervalRange(0, 10, 0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeBy(onComplete = {
                OneTimeRequest.Builder()
                        .setEventType(102)
                        .appendContent("主进程没有收到IGGameStartNotify 10s 退出")
                        .build().send()
                Logger.instance.warn("GameController", "没有收到IGGameStartNotify 10s 退出")
                toast("进入游戏失败")
                activity?.finish()
            }, onNext = {
            })
        } else {
            // Below four, as after a member leaves a full room, the seats move again and no start
            // is awaited.
            seatAnimators.forEach {
                it.resume()
            }
            countdownDisposable?.dispose()
        }
    }

    override fun onDestroyView() {
        // This stops everything the view started. Clearing seatAnimators lets a re-created view
        // rebuild its own list without keeping stale animators.
        chronometer.stop()
        tipsTv.stopTips()
        failedCountdownDisposable?.dispose()
        seatAnimators.forEach { it.cancel() }
        seatAnimators.clear()
        super.onDestroyView()
        // Unregistering here pairs with the register call in onViewCreated, so a re-created view
        // can register again.
        EventBus.getDefault().unregister(this)
    }

    fun onLoadingEnded() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveStartGameEvent(event: GameStartConfigEvent) {
        // Cancelling the timeout stops its toast and finish from firing after the game has
        // launched. seatOffsets carries each seat's latest animated position into the game.
        countdownDisposable?.dispose()
        activity?.let {
            val config = event.gameStartConfig
            GameController.startGameFromActivity(it, config, config.gameModel, seatOffsets)
        }
        activity?.finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveStartNotify(event: GameSyncEvent) {
        // The start notify cancels the timeout, lets back leave the screen and swaps the status
        // image to the loading picture.
        countdownDisposable?.dispose()
        // This runs on the main thread, so it is safe to touch the chronometer and image views
        // directly.
        started = true
        chronometer.stop()
        chronometer.visibility = View.INVISIBLE
        GlideApp.with(topStatusLine).load(R.drawable.jiazai_jiazaizhong_land).into(topStatusLine)
        // 这里需要停止计时
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    fun onReceiveGameStartFailedEvent(event: StartGameFailedEvent) {
        Logger.instance.debug("WaitingFragment", "onReceiveGameStartFailedEvent: $event")
        // intervalRange(0, 3) emits 0, 1 and 2, and after the map these become 3, 2 and 1, shown
        // as "3s", "2s" and "1s" one second apart. On completion the fragment opens the game's uri
        // for the same gameId and closes this activity.
        countdownDisposable?.dispose()
        val failedTv = loadingFailedCountdownTv
        failedTv.visibility = View.VISIBLE
        GlideApp.with(topStatusLine).load(R.drawable.jiazai_jiazaishibai_land)
                .dontAnimate().into(topStatusLine)
        failedCountdownDisposable = Observable.intervalRange(0, 3, 0, 1, TimeUnit.SECONDS)
                .map { 3 - it }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onComplete = {
                    val intent = Intent()
                    intent.data = Uri.parse("cola://com.iqiyi.cola/game?gameId=${mGameDetail.gameId}")
                    startActivity(intent)
                    activity?.finish()
                }, onNext = { seconds ->
                    loadingFailedCountdownTv.text = String.format("%ds", seconds)
                })
    }

    /**
     * The handler runs on the posting thread, so JSON parsing happens there, and applyTeamRoom is
     * posted to the main handler because it touches views. Both notifies carry the whole room, so
     * redrawing from it covers joins and leaves alike, and any other cmd is ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onGameSyncMessageReceive(event: TeamRoomEvent) {
        val msg = event.msg
        when (msg.cmd) {
            "IGTMAddNotify" -> {
                val info = gson.fromJson(msg.content, TeamRoomInfo::class.java)
                Logger.instance.debug("WaitingActivity", "onGameSyncMessageReceive: $info")
                mainHandler().post {
                    applyTeamRoom(info)
                }
            }
            "IGTMLeaveNotify" -> {
                val info = gson.fromJson(msg.content, TeamRoomInfo::class.java)
                mainHandler().post {
                    applyTeamRoom(info)
                }
            }
        }
    }

    companion object {
        /**
         * One shared Gson instance serves every team-room message.
         */
        private val gson = Gson()

        /**
         * The bundle keys here must match the ones onViewCreated reads back.
         */
        fun newInstance(gameDetail: GameDetail, teamRoomInfo: TeamRoomInfo, roleList: ArrayList<RoleInfo>) = WaitingFragment().apply {
            arguments = Bundle().apply {
                putParcelable("gameDetail", gameDetail)
                putParcelable("teamRoomInfo", teamRoomInfo)
                putParcelableArrayList("teamRoleList", roleList)
            }
        }
    }

}

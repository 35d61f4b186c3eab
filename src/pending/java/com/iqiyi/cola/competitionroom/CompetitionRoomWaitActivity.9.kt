package com.iqiyi.cola.competitionroom

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.hyphenate.easeui.a_2.a_3
import com.iqiyi.cola.competitionroom.model.CptReadyActionItem
import com.iqiyi.cola.competitionroom.model.MemberInfo
import com.iqiyi.cola.competitionroom.model.RoomInfo
import com.iqiyi.cola.competitionroom.view.CompetitionActionItemView
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.util.addTo
import com.iqiyi.cola.util.dip
import com.iqiyi.cola.util.mainHandler
import com.iqiyi.cola.util.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_competition_room_wait.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CompetitionRoomWaitActivity : AppCompatActivity(), a_3 {

    private var isFirstStart = false
    private var isAnimating = false
    private var chatThreeShowing = false

    private var exceptionDialog: CompetitionExceptionDialogFragment? = null
    private val disposables = CompositeDisposable()
    /**
     * Held as one instance, so a later removeCallbacks with this field matches what was posted.
     */
    private val dismissDialogRunnable = Runnable { dismissExceptionDialog() }
    private var canStart = true
    private var assetManager: GameAssetManager? = null
    private var soundEnabled = true
    private var matchDisposable: Disposable? = null
    private var timerDisposable: Disposable? = null
    private var actionItemView: CompetitionActionItemView? = null
    private var roomInfo: RoomInfo? = null
    private var chatDisposable: Disposable? = null
    private var countdownDisposable: Disposable? = null
    private var presenter: QuickChatDialog? = null

    private var members = ArrayList<MemberInfo>()

    companion object {
        // As a companion value this is shared by every instance of the activity, including the one
        // started from onReceiveStart.
        var competitionState = 0
    }


    private fun placeThreeChatView() {
        val alpha = ObjectAnimator.ofFloat(user_chat_three, "alpha", 0f, 1f).apply {
            duration = 300
        }
        val scaleX = ObjectAnimator.ofFloat(user_chat_three, "scaleX", 0.5f, 1f)
        val scaleY = ObjectAnimator.ofFloat(user_chat_three, "scaleY", 0.5f, 1f)
        val scale = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 300
        }
        val showAnimator = AnimatorSet().apply {
            playTogether(alpha, scale)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    threeChatPlaced = false
                    mainHandler().postDelayed(autoStartTask, 5000)
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {
                    user_chat_three.viewTreeObserver.removeOnGlobalLayoutListener(layoutListenerO)
                    user_chat_three.visibility = View.VISIBLE
                }
            })
        }
        showAnimator.start()
    }

    private fun hideChatThree() {
        val alpha = ObjectAnimator.ofFloat(user_chat_three, "alpha", 1f, 0f).apply {
            duration = 300
        }
        val scaleX = ObjectAnimator.ofFloat(user_chat_three, "scaleX", 1f, 0.5f)
        val scaleY = ObjectAnimator.ofFloat(user_chat_three, "scaleY", 1f, 0.5f)
        val scale = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 300
        }
        val hideAnimator = AnimatorSet().apply {
            playTogether(alpha, scale)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    user_chat_three.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            })
        }
        hideAnimator.start()
    }

    private fun placeTwoChatView() {
        val alpha = ObjectAnimator.ofFloat(user_chat_two, "alpha", 0f, 1f).apply {
            duration = 300
        }
        val scaleX = ObjectAnimator.ofFloat(user_chat_two, "scaleX", 0.5f, 1f)
        val scaleY = ObjectAnimator.ofFloat(user_chat_two, "scaleY", 0.5f, 1f)
        val scale = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 300
        }
        val showAnimator = AnimatorSet().apply {
            playTogether(alpha, scale)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    readyToStart = false
                    mainHandler().postDelayed(layoutThreeRunnable, 5000)
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {
                    user_chat_two.viewTreeObserver.removeOnGlobalLayoutListener(layoutTwoListener)
                    user_chat_two.visibility = View.VISIBLE
                }
            })
        }
        showAnimator.start()
    }

    private fun hideChatTwo() {
        val alpha = ObjectAnimator.ofFloat(user_chat_two, "alpha", 1f, 0f).apply {
            duration = 300
        }
        val scaleX = ObjectAnimator.ofFloat(user_chat_two, "scaleX", 1f, 0.5f)
        val scaleY = ObjectAnimator.ofFloat(user_chat_two, "scaleY", 1f, 0.5f)
        val scale = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 300
        }
        val hideAnimator = AnimatorSet().apply {
            playTogether(alpha, scale)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    user_chat_two.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            })
        }
        hideAnimator.start()
    }

    private fun placeOneChatView() {
        val alpha = ObjectAnimator.ofFloat(user_chat_one, "alpha", 0f, 1f).apply {
            duration = 300
        }
        val scaleX = ObjectAnimator.ofFloat(user_chat_one, "scaleX", 0.5f, 1f)
        val scaleY = ObjectAnimator.ofFloat(user_chat_one, "scaleY", 0.5f, 1f)
        val scale = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 300
        }
        val showAnimator = AnimatorSet().apply {
            playTogether(alpha, scale)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    gameStarted = false
                    // Chat one ending schedules chat two 5 s later. Chat two then schedules chat
                    // three, and chat three schedules the auto start, each 5 s after its show
                    // ends.
                    mainHandler().postDelayed(layoutTwoRunnable, 5000)
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {
                    // The layout listener is removed as the show starts, so it fires no more for
                    // this view once it is shown.
                    user_chat_one.viewTreeObserver.removeOnGlobalLayoutListener(layoutOneListener)
                    // Made visible at the start; alpha begins at 0, so the view does not flash at
                    // full size first.
                    user_chat_one.visibility = View.VISIBLE
                }
            })
        }
        showAnimator.start()
    }

    private fun hideChatOne() {
        val alpha = ObjectAnimator.ofFloat(user_chat_one, "alpha", 1f, 0f).apply {
            duration = 300
        }
        val scaleX = ObjectAnimator.ofFloat(user_chat_one, "scaleX", 1f, 0.5f)
        val scaleY = ObjectAnimator.ofFloat(user_chat_one, "scaleY", 1f, 0.5f)
        val scale = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 300
        }
        val hideAnimator = AnimatorSet().apply {
            playTogether(alpha, scale)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    // Set to GONE only after the fade ends, so the view takes no layout space once
                    // hidden.
                    user_chat_one.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            })
        }
        hideAnimator.start()
    }

    // Runs 60 ticks, 16 ms apart, moving the round progress from 1000 down to 0.
    private fun startCountdown() {
        // The previous countdown is disposed before a new one is built, so two timers never write
        // the progress bar at once.
        countdownDisposable?.let {
            it.dispose()
            disposables.b(it)
        }
        // 1000 / 60L is integer division and gives 16 ms, so the 60 ticks span about 960 ms rather
        // than a full second.
        countdownDisposable = io.b.f_2.a(0L, 60L, 0L, 1000 / 60L, TimeUnit.MILLISECONDS)
                .a(AndroidSchedulers.mainThread())
                .b {
                    val maxMemberProgress = 1000.toLong()
                    // Multiplying before dividing keeps the steps even: it=30 gives 1000 - 500 =
                    // 500, and it=59 gives 1000 - 983 = 17. Dividing first (1000 / 60 = 16) would
                    // stop at 1000 - 944 = 56.
                    val progress = maxMemberProgress - (maxMemberProgress * it / 60)
                    competition_round_progress.setProgress(progress.toInt())
                }
                .c {
                    refreshMemberList()
                }
                .a({}, {})
        countdownDisposable?.let {
            it.addTo(disposables)
        }
    }

    private fun showSufficePeople() {
        // The countdown starts before the slide-in and runs alongside it, not after it ends.
        startCountdown()
        val lunInfoAnimator = ObjectAnimator.ofFloat(lun_info, "alpha", 1f, 0f).apply {
            duration = 300
        }
        // Slides in from -101 dp. hideLunInfoAndSuffice slides back to the same -101 dp, so the
        // two distances must change together.
        val sufficePeopleAnimator = ObjectAnimator.ofFloat(suffice_people, "translationX", -dip(101f).toFloat(), 0f).apply {
            duration = 500
        }
        val fadeIn = ObjectAnimator.ofFloat(suffice_people, "alpha", 0f, 1f).apply {
            duration = 500
        }
        val showSufficeAnimator = AnimatorSet().apply {
            playTogether(lunInfoAnimator, sufficePeopleAnimator, fadeIn)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // refreshVoiceState runs 3 s after the slide-in ends, not after the countdown.
                    mainHandler().postDelayed(object : Runnable {
                        override fun run() {
                            refreshVoiceState()
                        }
                    }, 3000)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    // suffice_people is left GONE by hideLunInfoAndSuffice, so it must be made
                    // visible here; its alpha starts at 0.
                    suffice_people.visibility = View.VISIBLE
                }
            })
        }
        showSufficeAnimator.start()
    }

    private fun hideLunInfoAndSuffice() {
        // Keeps lun_info transparent for a moment before fading it back in.
        val lunInfoHide = ObjectAnimator.ofFloat(lun_info, "alpha", 0f, 0f).apply {
            duration = 200
        }

        val lunInfoAnimator = ObjectAnimator.ofFloat(lun_info, "alpha", 0f, 1f).apply {
            duration = 300
        }

        val set1 = AnimatorSet().apply {
            // Run one after the other, 200 + 300 = 500 ms, this matches the 500 ms slide-out, so
            // lun_info is fully shown again as suffice_people finishes leaving.
            playSequentially(lunInfoHide, lunInfoAnimator)
        }

        val sufficePeopleAnimator = ObjectAnimator.ofFloat(suffice_people, "translationX", 0f, -dip(101f).toFloat()).apply {
            duration = 500
        }

        val fadeOut = ObjectAnimator.ofFloat(suffice_people, "alpha", 1f, 0f).apply {
            duration = 500
        }

        val hideSet = AnimatorSet().apply {
            playTogether(set1, sufficePeopleAnimator, fadeOut)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // GONE after the fade, so the next showSufficePeople starts from a hidden
                    // view.
                    suffice_people.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
        }
        hideSet.start()
    }


    /**
     * Runs on the main thread because it touches views and starts an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveStart(roomResp: CptReadyActionItem) {
        // Loading and the chat subscription are cleared on every reply, whether it succeeded or
        // failed.
        actionItemView?.setLoading(false)
        chatDisposable?.dispose()
        chatDisposable = null
        val resp = roomResp.data
        // Both the success code and a non-null data are required; anything else goes to the
        // failure branch.
        if (roomResp.code == "A00000" && resp != null) {
            // On success this opens a new instance of this same activity, carrying the returned
            // data as current_cpt_info.
            startActivity(Intent(this, CompetitionRoomWaitActivity::class.java).apply {
                // Only the first successful start after isFirstStart is set true sends action_type
                // 2. The flag is cleared here, so every later start sends 1.
                if (isFirstStart) {
                    putExtra("action_type", 2)
                    isFirstStart = false
                } else {
                    putExtra("action_type", 1)
                }
                putExtra("current_cpt_info", resp)
            })
        } else {
            // "E03002" also closes this screen, but the toast below is still shown.
            when (roomResp.code) {
                "E03002" -> finish()
            }
            toast(roomResp.msg)
        }
    }

    private fun clearPending() {
    }

    override fun a() {
    }
}

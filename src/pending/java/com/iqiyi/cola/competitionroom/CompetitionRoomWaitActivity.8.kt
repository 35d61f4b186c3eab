package com.iqiyi.cola.competitionroom

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.iqiyi.cola.R
import com.iqiyi.cola.competitionroom.model.MemberInfo
import com.iqiyi.cola.competitionroom.model.RoomInfo
import com.iqiyi.cola.competitionroom.view.ChatContentItemView
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.servertime.ServerTimeManager
import com.iqiyi.cola.util.DensityUtil

/**
 * Waiting-room screen with six chat seats. Each seat's bubble is shown through showChatMessage and
 * later hidden by its own delayed runnable.
 */
class CompetitionRoomWaitActivity : AppCompatActivity(), com.hyphenate.easeui.a_2.a_3 {

    companion object {
        /**
         * This lives in the companion, so one value is shared by every instance of this screen and
         * outlives each of them. It reads 0 until set.
         */
        private var maxMemberCount = 0

        fun getCompetitionState(): Int {
            return maxMemberCount
        }

        fun setCompetitionState(state: Int) {
            maxMemberCount = state
        }
    }

    private var presenter: QuickChatDialog? = null
    private var roomInfo: RoomInfo? = null
    private var chatAnimating = false
    private var assetManager: GameAssetManager? = null
    private var chatDisposable: io.b.b.b_2? = null
    private var members: ArrayList<MemberInfo> = arrayListOf()
    /**
     * Integer division turns server milliseconds into whole seconds and drops the remainder, so
     * 12,345 ms gives 12. The value is read once, when the activity object is built.
     */
    private var countdownSeconds = ServerTimeManager.currentServerTime() / 1000
    /**
     * The six runnables below are the hide timers of the chat seats. This one serves seat 6,
     * hideChatFiveTask seat 5, checkMatchTask seat 4, autoStartTask seat 3, hideChatTwoTask seat 2
     * and cleanupTask seat 1. Each must be posted and removed as the same instance, because
     * removeCallbacks only drops postings of that exact object.
     */
    private val dismissDialogRunnable = Runnable {
        this.dismissExceptionDialog()
    }
    private val hideChatFiveTask = Runnable {
        this.showSixChatUser()
    }
    private val checkMatchTask = Runnable {
        this.updateFiveChatUser()
    }
    private val autoStartTask = Runnable {
        this.updateFourChatUser()
    }
    private val hideChatTwoTask = Runnable {
        this.updateThreeChatUser()
    }
    private val cleanupTask = Runnable {
        this.updateTwoChatUser()
    }

    // Puts the text into the chat bubble of the given seat. A bubble already on screen
    // only restarts its hide timer; a hidden one is laid out invisibly first and then
    // animated in by its layout listener.
    private fun showChatMessage(content: String, order: Int) {
        // Any order outside 1 to 6 is ignored. For a hidden bubble, the layout listener is removed
        // before it is added again, so repeated messages never leave it registered twice. The
        // bubble is then set INVISIBLE rather than VISIBLE, so it is measured and laid out with
        // the new text but not yet drawn.
        when (order) {
            1 -> if ((findCachedViewById(R.id.user_chat_one) as ChatContentItemView).visibility == View.VISIBLE) {
                // Dropping the pending hide before posting it again restarts the 5 s timer.
                // Without this, the earlier posting would still fire and hide the new text early.
                DensityUtil.mainHandler().removeCallbacks(cleanupTask)
                (findCachedViewById(R.id.user_chat_one) as ChatContentItemView).setContent(content)
                DensityUtil.mainHandler().postDelayed(
                        cleanupTask, 5000L)
            } else {
                (findCachedViewById(R.id.user_chat_one) as ChatContentItemView).viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutOneListener)
                (findCachedViewById(R.id.user_chat_one) as ChatContentItemView).setContent(content)
                (findCachedViewById(R.id.user_chat_one) as ChatContentItemView).viewTreeObserver
                        .addOnGlobalLayoutListener(layoutOneListener)
                (findCachedViewById(R.id.user_chat_one) as ChatContentItemView).visibility = View.INVISIBLE
            }
            2 -> if ((findCachedViewById(R.id.user_chat_two) as ChatContentItemView).visibility == View.VISIBLE) {
                DensityUtil.mainHandler().removeCallbacks(hideChatTwoTask)
                (findCachedViewById(R.id.user_chat_two) as ChatContentItemView).setContent(content)
                DensityUtil.mainHandler().postDelayed(
                        hideChatTwoTask, 5000L)

            } else {
                (findCachedViewById(R.id.user_chat_two) as ChatContentItemView).viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutTwoListener)
                (findCachedViewById(R.id.user_chat_two) as ChatContentItemView).setContent(content)
                (findCachedViewById(R.id.user_chat_two) as ChatContentItemView).viewTreeObserver
                        .addOnGlobalLayoutListener(layoutTwoListener)
                (findCachedViewById(R.id.user_chat_two) as ChatContentItemView).visibility = View.INVISIBLE
            }
            3 -> if ((findCachedViewById(R.id.user_chat_three) as ChatContentItemView).visibility == View.VISIBLE) {
                DensityUtil.mainHandler().removeCallbacks(autoStartTask)
                (findCachedViewById(R.id.user_chat_three) as ChatContentItemView).setContent(content)
                DensityUtil.mainHandler().postDelayed(
                        autoStartTask, 5000L)

            } else {
                (findCachedViewById(R.id.user_chat_three) as ChatContentItemView).viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutThreeListener)
                (findCachedViewById(R.id.user_chat_three) as ChatContentItemView).setContent(content)
                (findCachedViewById(R.id.user_chat_three) as ChatContentItemView).viewTreeObserver
                        .addOnGlobalLayoutListener(layoutThreeListener)
                (findCachedViewById(R.id.user_chat_three) as ChatContentItemView).visibility = View.INVISIBLE
            }
            4 -> if ((findCachedViewById(R.id.user_chat_four) as ChatContentItemView).visibility == View.VISIBLE) {
                DensityUtil.mainHandler().removeCallbacks(checkMatchTask)
                (findCachedViewById(R.id.user_chat_four) as ChatContentItemView).setContent(content)
                DensityUtil.mainHandler().postDelayed(
                        checkMatchTask, 5000L)

            } else {
                (findCachedViewById(R.id.user_chat_four) as ChatContentItemView).viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutFourListener)
                (findCachedViewById(R.id.user_chat_four) as ChatContentItemView).setContent(content)
                (findCachedViewById(R.id.user_chat_four) as ChatContentItemView).viewTreeObserver
                        .addOnGlobalLayoutListener(layoutFourListener)
                (findCachedViewById(R.id.user_chat_four) as ChatContentItemView).visibility = View.INVISIBLE
            }
            5 -> if ((findCachedViewById(R.id.user_chat_five) as ChatContentItemView).visibility == View.VISIBLE) {
                DensityUtil.mainHandler().removeCallbacks(hideChatFiveTask)
                (findCachedViewById(R.id.user_chat_five) as ChatContentItemView).setContent(content)
                DensityUtil.mainHandler()
                        .postDelayed(hideChatFiveTask, 5000L)

            } else {
                (findCachedViewById(R.id.user_chat_five) as ChatContentItemView).viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutFiveListener)
                (findCachedViewById(R.id.user_chat_five) as ChatContentItemView).setContent(content)
                (findCachedViewById(R.id.user_chat_five) as ChatContentItemView).viewTreeObserver
                        .addOnGlobalLayoutListener(layoutFiveListener)
                (findCachedViewById(R.id.user_chat_five) as ChatContentItemView).visibility = View.INVISIBLE
            }
            6 -> if ((findCachedViewById(R.id.user_chat_six) as ChatContentItemView).visibility == View.VISIBLE) {
                DensityUtil.mainHandler().removeCallbacks(dismissDialogRunnable)
                (findCachedViewById(R.id.user_chat_six) as ChatContentItemView).setContent(content)
                DensityUtil.mainHandler().postDelayed(
                        dismissDialogRunnable, 5000L)

            } else {
                (findCachedViewById(R.id.user_chat_six) as ChatContentItemView).viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutSixListener)
                (findCachedViewById(R.id.user_chat_six) as ChatContentItemView).setContent(content)
                (findCachedViewById(R.id.user_chat_six) as ChatContentItemView).viewTreeObserver
                        .addOnGlobalLayoutListener(layoutSixListener)
                (findCachedViewById(R.id.user_chat_six) as ChatContentItemView).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Grows seat 6's bubble from half size and full transparency to its normal look. When that
     * ends, it schedules the bubble to hide 5 s later.
     */
    private fun fadeInChatSix() {
        val alphaAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_six) as ChatContentItemView, "alpha", 0.0f, 1f)
        // The alpha animator and the scale set each carry 300 ms. The outer set has no duration of
        // its own, so both parts run side by side and end together.
        alphaAni.duration = 300
        val scaleXAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_six) as ChatContentItemView, "scaleX", 0.5f, 1f)
        val scaleYAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_six) as ChatContentItemView, "scaleY", 0.5f, 1f)
        val scaleAnimators = AnimatorSet()
        scaleAnimators.playTogether(scaleXAni, scaleYAni)
        scaleAnimators.setDuration(300)
        val finalAnimator = AnimatorSet()
        finalAnimator.playTogether(alphaAni, scaleAnimators)
        finalAnimator.addListener(object : Animator.AnimatorListener {
            // Removing the layout listener here stops later layout passes from starting this fade
            // again. Switching to VISIBLE sends the next message for this seat down the
            // restart-timer path in showChatMessage.
            override fun onAnimationStart(animation: Animator) {

                (findCachedViewById(R.id.user_chat_six) as ChatContentItemView).viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutSixListener)
                (findCachedViewById(R.id.user_chat_six) as ChatContentItemView).visibility = View.VISIBLE

            }

            override fun onAnimationEnd(animation: Animator) {
                sixChatPlaced = false

                // The hide is posted only when the fade-in ends, so the 5 s display time counts
                // from full visibility. With the 300 ms fade, a bubble stays up about 5.3 s in
                // all.
                DensityUtil.mainHandler()
                        .postDelayed(dismissDialogRunnable, 5000L)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        finalAnimator.start()
    }

    /**
     * Reverse of fadeInChatSix: over 300 ms the bubble shrinks to half size and fades to fully
     * transparent.
     */
    private fun fadeOutChatSix() {
        val alphaAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_six) as ChatContentItemView, "alpha", 1.0f, 0f)
        alphaAni.duration = 300
        val scaleXAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_six) as ChatContentItemView, "scaleX", 1.0f, 0.5f)
        val scaleYAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_six) as ChatContentItemView, "scaleY", 1.0f, 0.5f)
        val scaleAnimators = AnimatorSet()
        scaleAnimators.playTogether(scaleXAni, scaleYAni)
        scaleAnimators.setDuration(300)
        val finalAnimator = AnimatorSet()
        finalAnimator.playTogether(alphaAni, scaleAnimators)
        finalAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

                (findCachedViewById(R.id.user_chat_six) as ChatContentItemView).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        finalAnimator.start()
    }

    /**
     * Same steps as fadeInChatSix, applied to seat 5, with hideChatFiveTask as its hide timer.
     */
    private fun fadeInChatFive() {
        val alphaAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_five) as ChatContentItemView, "alpha", 0.0f, 1f)
        alphaAni.duration = 300
        val scaleXAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_five) as ChatContentItemView, "scaleX", 0.5f, 1f)
        val scaleYAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_five) as ChatContentItemView, "scaleY", 0.5f, 1f)
        val scaleAnimators = AnimatorSet()
        scaleAnimators.playTogether(scaleXAni, scaleYAni)
        scaleAnimators.setDuration(300)
        val finalAnimator = AnimatorSet()
        finalAnimator.playTogether(alphaAni, scaleAnimators)
        finalAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                (findCachedViewById(R.id.user_chat_five) as ChatContentItemView).viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutFiveListener)
                (findCachedViewById(R.id.user_chat_five) as ChatContentItemView).visibility = View.VISIBLE

            }

            override fun onAnimationEnd(animation: Animator) {
                fiveChatPlaced = false

                // This must be the same runnable that showChatMessage removes for seat 5, or a new
                // message would not restart the timer.
                DensityUtil.mainHandler()
                        .postDelayed(hideChatFiveTask, 5000L)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        finalAnimator.start()
    }

    /**
     * Same steps as fadeOutChatSix, applied to seat 5. The bubble ends GONE, so a later message
     * lays it out again before fading in.
     */
    private fun fadeOutChatFive() {
        val alphaAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_five) as ChatContentItemView, "alpha", 1.0f, 0f)
        alphaAni.duration = 300
        val scaleXAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_five) as ChatContentItemView, "scaleX", 1.0f, 0.5f)
        val scaleYAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_five) as ChatContentItemView, "scaleY", 1.0f, 0.5f)
        val scaleAnimators = AnimatorSet()
        scaleAnimators.playTogether(scaleXAni, scaleYAni)
        scaleAnimators.setDuration(300)
        val finalAnimator = AnimatorSet()
        finalAnimator.playTogether(alphaAni, scaleAnimators)
        finalAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

                (findCachedViewById(R.id.user_chat_five) as ChatContentItemView).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        finalAnimator.start()
    }

    /**
     * Same steps as fadeInChatSix, applied to seat 4, with checkMatchTask as its hide timer.
     */
    private fun fadeInChatFour() {
        val alphaAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_four) as ChatContentItemView, "alpha", 0.0f, 1f)
        alphaAni.duration = 300
        val scaleXAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_four) as ChatContentItemView, "scaleX", 0.5f, 1f)
        val scaleYAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_four) as ChatContentItemView, "scaleY", 0.5f, 1f)
        val scaleAnimators = AnimatorSet()
        scaleAnimators.playTogether(scaleXAni, scaleYAni)
        scaleAnimators.setDuration(300)
        val finalAnimator = AnimatorSet()
        finalAnimator.playTogether(alphaAni, scaleAnimators)
        finalAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

                (findCachedViewById(R.id.user_chat_four) as ChatContentItemView).viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutFourListener)
                (findCachedViewById(R.id.user_chat_four) as ChatContentItemView).visibility = View.VISIBLE

            }

            override fun onAnimationEnd(animation: Animator) {
                fourChatPlaced = false

                // This must be the same runnable that showChatMessage removes for seat 4, so a
                // newer message can push the hide back by another 5 s.
                DensityUtil.mainHandler()
                        .postDelayed(checkMatchTask, 5000L)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        finalAnimator.start()
    }

    /**
     * Same steps as fadeOutChatSix, applied to seat 4. The bubble ends GONE, so a later message
     * lays it out again before fading in.
     */
    private fun fadeOutChatFour() {
        val alphaAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_four) as ChatContentItemView, "alpha", 1.0f, 0f)
        alphaAni.duration = 300
        val scaleXAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_four) as ChatContentItemView, "scaleX", 1.0f, 0.5f)
        val scaleYAni = ObjectAnimator
                .ofFloat(findCachedViewById(R.id.user_chat_four) as ChatContentItemView, "scaleY", 1.0f, 0.5f)
        val scaleAnimators = AnimatorSet()
        scaleAnimators.playTogether(scaleXAni, scaleYAni)
        scaleAnimators.setDuration(300)
        val finalAnimator = AnimatorSet()
        finalAnimator.playTogether(alphaAni, scaleAnimators)
        finalAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

                (findCachedViewById(R.id.user_chat_four) as ChatContentItemView).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        finalAnimator.start()
    }
}

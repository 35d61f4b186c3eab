/*
 * Shows one treasure-box icon whose look and animation follow a box item's state. updateState
 * picks a branch by state, loading the closed or open box drawable, and for state 10 with
 * animation allowed it calls startAnimation2. startAnimation2 builds a zoom, wobble and zoom
 * AnimatorSet plus a view animation on back_icon, and restartRunnable replays that set on the main
 * handler while stopped is false. The fields stopped, canPlayAnimation, animatorSet and
 * backAnimation are shared by every entry point. stopAnimations, reset, updateState and
 * onDetachedFromWindow all cancel the pending runnable and the set before changing them.
 */
package com.iqiyi.cola.goldlottery.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.model.BoxItem
import com.iqiyi.cola.util.dpToPx
import com.iqiyi.cola.util.mainHandler
import kotlinx.android.synthetic.main.box_item_layout.view.*

class BoxItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    // The looping set is set to null whenever it is cancelled, so a restartRunnable that still
    // fires afterwards calls start on null and does nothing.
    private var animatorSet : AnimatorSet ?= null
    // While this is true, neither the end listener nor restartRunnable schedules or starts another
    // run. Only reset and state 30 set it true; states other than 30 set it false.
    private var stopped : Boolean = false
    private var backAnimation: Animation?= null
    // Records whether the last updateState hit state 10, which is what lets resumeAnimation
    // restart the loop; reset and the other states clear it.
    private var canPlayAnimation = false

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.box_item_layout, this)
    }

    // Pauses the visuals without touching stopped or canPlayAnimation, so resumeAnimation can
    // rebuild them later.
    fun stopAnimations() {
        backAnimation?.cancel()
        mainHandler().removeCallbacks(restartRunnable)
        animatorSet?.cancel()
        animatorSet = null

        back_icon.clearAnimation()
        back_icon.visibility = View.GONE
    }

    // Builds a fresh set through startAnimation2 rather than resuming the old one, which
    // stopAnimations threw away.
    fun resumeAnimation() {
        if (canPlayAnimation)
            startAnimation2()
    }

    // Leaves the view in the same end state as state 30 in updateState: the loop is halted,
    // back_icon is hidden, and the box is back to 40 dp showing the open drawable.
    fun reset() {
        canPlayAnimation = false
        stopped = true
        backAnimation?.cancel()
        animatorSet?.cancel()
        animatorSet = null
        mainHandler().removeCallbacks(restartRunnable)
        back_icon.clearAnimation()
        back_icon.visibility = View.GONE
        val layoutParams = box_icon.layoutParams as LayoutParams
        layoutParams.width = context.dpToPx(40f).toInt()
        layoutParams.height = context.dpToPx(40f).toInt()
        box_icon.layoutParams = layoutParams
        GlideApp.with(box_icon)
                .load(R.drawable.vip_treasure_open)
                .placeholder(R.drawable.vip_treasure_open)
                .into(box_icon)
    }

    // The canPlayAnimation parameter shadows the field: the field records that state 10 may
    // animate, and the parameter decides whether to start now. Any state other than 30 and 10
    // shows the closed box with no loop and leaves stopped false.
    fun updateState(boxItem: BoxItem, canPlayAnimation: Boolean) {
        if (boxItem.state == 30) {
            this.canPlayAnimation = false
            stopped = true
            backAnimation?.cancel()
            mainHandler().removeCallbacks(restartRunnable)
            animatorSet?.cancel()
            animatorSet = null

            back_icon.clearAnimation()
            back_icon.visibility = View.GONE

            val layoutParams = box_icon.layoutParams as LayoutParams
            layoutParams.width = context.dpToPx(40f).toInt()
            layoutParams.height = context.dpToPx(40f).toInt()
            box_icon.layoutParams = layoutParams

            GlideApp.with(box_icon)
                    .load(R.drawable.vip_treasure_open)
                    .placeholder(R.drawable.vip_treasure_open)
                    .into(box_icon)
        } else if (boxItem.state == 10){
            // backAnimation is cancelled here as well, since startAnimation2() may not run.
            stopped = false
            backAnimation?.cancel()
            back_icon.clearAnimation()
            back_icon.visibility = View.GONE
            GlideApp.with(box_icon)
                    .load(R.drawable.vip_treasure)
                    .placeholder(R.drawable.vip_treasure)
                    .into(box_icon)
            mainHandler().removeCallbacks(restartRunnable)
            animatorSet?.cancel()
            animatorSet = null

            // This is set before the check below, so even when the caller passes false, a later
            // resumeAnimation can still start the loop.
            this.canPlayAnimation = true
            // This is the parameter, not the field that was just set to true.
            if (canPlayAnimation)
                startAnimation2()
        } else {
            this.canPlayAnimation = false
            stopped = false
            backAnimation?.cancel()
            mainHandler().removeCallbacks(restartRunnable)
            animatorSet?.cancel()
            animatorSet = null

            back_icon.clearAnimation()
            back_icon.visibility = View.GONE

            val layoutParams = box_icon.layoutParams as LayoutParams
            layoutParams.width = context.dpToPx(40f).toInt()
            layoutParams.height = context.dpToPx(40f).toInt()
            box_icon.layoutParams = layoutParams

            GlideApp.with(box_icon)
                    .load(R.drawable.vip_treasure)
                    .placeholder(R.drawable.vip_treasure)
                    .into(box_icon)
        }

    }

    // Zooms the box in, wobbles it, zooms it back; restarted 600 ms after each run until stopped
    private fun startAnimation2() {
        // Clears any earlier set, back_icon animation and pending restart first, so a repeated
        // call replaces the loop instead of adding a second one.
        animatorSet?.cancel()
        animatorSet = null
        // This comes after the cancel above, because cancelling a running set reaches the end
        // listener, which would post restartRunnable again.
        mainHandler().removeCallbacks(restartRunnable)
        backAnimation?.cancel()
        back_icon.clearAnimation()
        back_icon.visibility = View.VISIBLE
        // The back effect comes from the vip_today_anim resource; the linear interpolator set next
        // overrides whatever interpolator that resource declares.
        backAnimation = AnimationUtils.loadAnimation(context, R.anim.vip_today_anim)
        backAnimation?.interpolator = LinearInterpolator()
        back_icon.startAnimation(backAnimation)
        val layoutParams = box_icon.layoutParams as LayoutParams
        layoutParams.width = context.dpToPx(40f).toInt()
        layoutParams.height = context.dpToPx(40f).toInt()
        box_icon.layoutParams = layoutParams

        GlideApp.with(box_icon)
                .load(R.drawable.vip_treasure)
                .placeholder(R.drawable.vip_treasure)
                .into(box_icon)

        // The zoom pairs scale both axes between 1.0 and 1.1, and each pair runs together for 200
        // ms.
        val boxPropertyZoonOut = ObjectAnimator.ofFloat(
                box_icon, "scaleX",
                1.0f,
                1.1f)

        val boxPropertyZoonOut2 = ObjectAnimator.ofFloat(
                box_icon, "scaleY",
                1.0f,
                1.1f)
        val boxPropertyZoonIn = ObjectAnimator.ofFloat(
                box_icon, "scaleX",
                1.1f,
                1.0f)

        val boxPropertyZoonIn2 = ObjectAnimator.ofFloat(
                box_icon, "scaleY",
                1.1f,
                1.0f)

        // The wobble is six linear rotations going 0, 6, -6, 6, -6, 6 and back to 0 degrees,
        // taking 100 + 200×4 + 100 = 1000 ms.
        val boxPropertyRotate1 = ObjectAnimator.ofFloat(
                box_icon, "rotation",
                0f,
                6f).setDuration(100)
        boxPropertyRotate1.interpolator = LinearInterpolator()
        val boxPropertyRotate2 = ObjectAnimator.ofFloat(
                box_icon, "rotation",
                6f,
                -6f).setDuration(200)
        boxPropertyRotate2.interpolator = LinearInterpolator()
        val boxPropertyRotate3 = ObjectAnimator.ofFloat(
                box_icon, "rotation",
                -6f,
                6f).setDuration(200)
        boxPropertyRotate3.interpolator = LinearInterpolator()
        val boxPropertyRotate4 = ObjectAnimator.ofFloat(
                box_icon, "rotation",
                6f,
                -6f).setDuration(200)
        boxPropertyRotate4.interpolator = LinearInterpolator()
        val boxPropertyRotate5 = ObjectAnimator.ofFloat(
                box_icon, "rotation",
                -6f,
                6f).setDuration(200)
        boxPropertyRotate5.interpolator = LinearInterpolator()
        val boxPropertyRotate6 = ObjectAnimator.ofFloat(
                box_icon, "rotation",
                6f,
                0f).setDuration(100)
        boxPropertyRotate6.interpolator = LinearInterpolator()

        val boxAnimatorZoonOut = AnimatorSet()
        boxAnimatorZoonOut.playTogether(boxPropertyZoonOut, boxPropertyZoonOut2)
        boxAnimatorZoonOut.duration = 200

        val boxAnimatorZoonIn = AnimatorSet()
        boxAnimatorZoonIn.playTogether(boxPropertyZoonIn, boxPropertyZoonIn2)
        boxAnimatorZoonIn.duration = 200

        val boxAnimatorRotate = AnimatorSet()
        boxAnimatorRotate.playSequentially(boxPropertyRotate1, boxPropertyRotate2, boxPropertyRotate3, boxPropertyRotate4, boxPropertyRotate5, boxPropertyRotate6)

        animatorSet = AnimatorSet()
        // One run is zoom out, wobble, then zoom in, for 200 + 1000 + 200 = 1400 ms in total.
        animatorSet?.playSequentially(boxAnimatorZoonOut, boxAnimatorRotate, boxAnimatorZoonIn)

        animatorSet?.addListener(object: Animator.AnimatorListener{
            // Schedules the next run 600 ms after this one ends, so a full cycle takes 2000 ms; a
            // cancel of a running set also lands here.
            override fun onAnimationEnd(animator: Animator?) {
                if (!stopped) {
                    mainHandler().postDelayed(restartRunnable, 600)
                }
            }

            override fun onAnimationRepeat(animator: Animator?) {

            }

            override fun onAnimationCancel(animator: Animator?) {

            }

            override fun onAnimationStart(animator: Animator?) {

            }

        })

        // The first run is not started directly: it begins 600 ms after setup through
        // restartRunnable, like every later run.
        mainHandler().postDelayed(restartRunnable, 600)

    }

    // Runs on the main handler and starts whatever set animatorSet holds at that moment. It checks
    // stopped again because that flag may have changed during the 600 ms wait.
    private val restartRunnable : Runnable = object : Runnable {
        override fun run() {
            if (!stopped) {
                animatorSet?.start()
            }
        }
    }

    // Drops the pending restart and the set so that no run is scheduled on a detached view;
    // back_icon's view animation and the stopped flag are left as they are.
    override fun onDetachedFromWindow() {
        mainHandler().removeCallbacks(restartRunnable)
        animatorSet?.cancel()
        animatorSet = null
        super.onDetachedFromWindow()
    }

}

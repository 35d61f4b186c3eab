package com.iqiyi.cola.game

import android.animation.ValueAnimator

/**
 * Shows each animated value with a leading plus in the dialog's gold view, so 30 reads "+30";
 * nothing happens while the view is null.
 */
internal class ScoreAnimatorListener(
    private val valueAnimator: ValueAnimator,
    private val dialog: GameResultDialog
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        dialog.goldNum?.text = "+" + valueAnimator.animatedValue.toString()
    }
}

package com.iqiyi.cola.game

import android.animation.ValueAnimator

/**
 * Writes each animated value as text into the dialog's star count view, doing nothing while that
 * view is null.
 */
internal class CountAnimatorListener(
    private val valueAnimator: ValueAnimator,
    private val dialog: GameResultDialog
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The value is read from the stored animator, not from the callback's animation argument.
        dialog.masterStarNum?.text = valueAnimator.animatedValue.toString()
    }
}

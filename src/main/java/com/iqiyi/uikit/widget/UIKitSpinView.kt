/*
 * An image view that spins its drawable about the view's centre without end. A linear
 * ValueAnimator running from 0 to 360 degrees stores each value in rotation and invalidates, and
 * onDraw rotates the canvas by that angle before the image is drawn. The animator starts when the
 * view is attached and is cancelled when it is detached.
 */
package com.iqiyi.uikit.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.animation.LinearInterpolator

open class UIKitSpinView: AppCompatImageView {

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAnimator()
    }

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Angle in degrees, applied only through the canvas in onDraw.
     */
    private var rotation: Float = 0.0f
    private var animator: ValueAnimator? = null

    /**
     * Changing it while the animator runs cancels and restarts it, so the new period applies at
     * once but the spin starts again from 0 degrees.
     */
    var duration:Long = 1000L
    set(value) {
        field = value
        animator?.duration = value
        if (animator?.isStarted == true) {
            animator?.cancel()
            animator?.start()
        }
    }

    private fun initAnimator() {
        animator = ValueAnimator.ofFloat(0f, 360.0f)
        // Uses the 1000 ms default here; later changes go through the duration setter.
        this.animator?.duration = duration
        this.animator?.repeatMode = ValueAnimator.RESTART
        this.animator?.repeatCount = ValueAnimator.INFINITE
        this.animator?.interpolator = LinearInterpolator()
        this.animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                rotation = animator.animatedValue as Float
                invalidate()
            }

        })
    }

    override fun onDraw(canvas: Canvas) {
        // Rotates about the centre, using integer halves of width and height, before the image
        // draws.
        canvas.rotate(rotation, (width / 2).toFloat(), (height / 2).toFloat())
        super.onDraw(canvas)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (animator?.isRunning == false) {
            animator?.start()
        }
    }

    override fun onDetachedFromWindow() {
        if (animator?.isRunning == true) {
            animator?.cancel()
        }
        super.onDetachedFromWindow()
    }

}

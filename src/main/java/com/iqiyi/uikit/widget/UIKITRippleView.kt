/*
 * Animates concentric filled circles around the view's centre. initAttributes reads colour, count,
 * minimum radius, alpha and duration from XML, allocates one progress slot per circle and starts
 * an endlessly repeating animator whose ticks rewrite the slots with staggered phases and
 * invalidate. onMeasure stores the centre, and onDraw turns each slot into a radius and an alpha,
 * then draws a solid core circle. The animator is cancelled on detach and started again on attach.
 */
package com.iqiyi.uikit.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.animation.ObjectAnimator
import com.iqiyi.uikit.R

/**
 * Draws circles that spread outward from the centre, fading out as they grow.
 */
class UIKITRippleView : View {

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttributes(context, attrs, defStyleAttr)
    }

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)


    private var minRadius: Float = 0F
    private var centerX: Float = 0F
    private var centerY: Float = 0F
    private var viewHeight: Int = 0
    private var viewWidth: Int = 0
    /**
     * Progress of each circle, from 0 at minRadius to 1 at the outer edge; it holds circularCount
     * entries.
     */
    private lateinit var radiusArray: MutableList<Float>
    private lateinit var animation: ValueAnimator


    private var circularCount = 3

    private var animationDuration = 4000

    private var maxAlpha = 255

    private val paint = Paint()

    private fun initAttributes(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        val array = context?.obtainStyledAttributes(
            attrs,
            R.styleable.UIKITRippleView
        )
        var color = 0
        array?.let {
            color = array.getColor(R.styleable.UIKITRippleView_circularColor, Color.parseColor("#4977FF"))
            circularCount = array.getInt(R.styleable.UIKITRippleView_circularCount, 3)
            minRadius = array.getDimension(R.styleable.UIKITRippleView_minRadius, 0f)
            maxAlpha = array.getInt(R.styleable.UIKITRippleView_maxAlpha, maxAlpha)
            // Caps alpha at 255, the top of Paint's alpha range.
            maxAlpha = if (maxAlpha > 255) 255 else maxAlpha
            animationDuration = array.getInt(R.styleable.UIKITRippleView_animationDuration, animationDuration)
        }
        array?.recycle()
        // If the context is null no attributes are read, and color stays 0, which is fully
        // transparent.
        paint.color = color
        paint.style = Paint.Style.FILL
        radiusArray = ArrayList<Float>(circularCount)
        for (i in 0 until circularCount) {
            radiusArray.add(0.0f)
        }
        // Runs from 0 up to 1 over animationDuration and restarts forever, so circles grow in
        // value each cycle.
        animation = ObjectAnimator.ofFloat(0f, 1f)
        animation.interpolator = LinearInterpolator()
        animation.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                val animValue = animator.animatedValue as Float
                for (i in 0 until radiusArray.size) {
                    // Each circle trails the one before it by 1/circularCount. With 3 circles at
                    // animValue 0.5, circle 0 gets 0.5, circle 1 gets 0.167 and circle 2 gets
                    // -0.167. A negative value wraps up by 1 only when the slot was already
                    // positive, so in the first cycle a trailing circle stays negative until its
                    // turn comes. After that it keeps its spacing.
                    var radius = animValue - i * 1f / circularCount
                    if (radius < 0 && radiusArray.get(i) > 0) {
                        radius += 1.0f
                    }
                    radiusArray.set(i, radius)
                }
                invalidate()
            }

        })
        animation.repeatCount = ValueAnimator.INFINITE
        animation.repeatMode = ValueAnimator.RESTART
        animation.duration = animationDuration.toLong()
        // Started during construction; onAttachedToWindow restarts it only after a detach has
        // cancelled it.
        animation.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!animation.isStarted) {
            animation.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (animation.isStarted) {
            animation.cancel()
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The centre is recomputed on every measure pass, so onDraw always uses the latest size.
        viewHeight = measuredHeight
        viewWidth = measuredWidth
        centerX = viewWidth / 2.0f
        centerY = viewHeight / 2.0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (radius in radiusArray) {
            // Alpha falls linearly with progress: at maxAlpha 255 and progress 0.5 it is 127.
            paint.alpha = (maxAlpha * (1 - radius)).toInt()
            canvas?.drawCircle(
                centerX,
                centerY,
                radius * (viewHeight / 2 - minRadius) + minRadius,
                paint
            )
        }
        // Restores full alpha after the loop so the core circle is drawn at maxAlpha.
        paint.alpha = maxAlpha
        canvas?.drawCircle(
            centerX,
            centerY,
            minRadius,
            paint
        )
    }

    companion object
}

/*
 * Draws a radar pulse around a centered avatar: ringCount filled circles grow from radius out to
 * maxRadius and fade as they grow. initView reads the style attributes, sizes the avatar, and
 * creates one Ring and one endlessly repeating ValueAnimator per ring with staggered start delays,
 * all started together in animatorSet. Each animator update stores its ring's value and
 * invalidates the view, and onDraw paints every ring from those stored values. Detaching cancels
 * the set and attaching restarts it, tracked by stoppedOnDetach; a click restarts the animation
 * and then calls the match listener.
 */
package com.iqiyi.cola.game.widget

import android.annotation.TargetApi
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.support.annotation.IdRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.ViewIds.Id.avatarImageView
import com.iqiyi.cola.GlideApp

import java.util.ArrayList
import java.util.HashMap

class TGRadarView : RelativeLayout {

    private val viewCache = HashMap<Int, View?>()
    private val paint = Paint()
    private val animatorSet = AnimatorSet()

    /**
     * radius and maxRadius are pixels, because they are replaced by getDimension results;
     * ringDelay and duration are milliseconds.
     */
    private var radius = 100f
    private var ringCount = 5
    private var ringDelay = 150
    private var color = Color.argb(255, 0, 0, 0)
    private var maxRadius = 400f
    private var duration = 1500

    constructor(context: Context?) : this(context, null)

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context, attrs)
    }

    private var matchClickListener: (() -> Unit)? = null

    private var stoppedOnDetach = false

    private fun initView(context: Context?, attrs: AttributeSet?) {
        // Each value keeps its default when the attribute is not set; without a context nothing is
        // read.
        context?.obtainStyledAttributes(attrs, ViewIds.Styleable.TGRadarView)?.run {
            color = getColor(3, color)
            ringDelay = getInteger(4, ringDelay)
            ringCount = getInteger(2, ringCount)
            duration = getInteger(7, duration)
            radius = getDimension(5, radius)
            maxRadius = getDimension(1, maxRadius)
            recycle()
        }

        // A ViewGroup skips onDraw by default, so the rings would never be painted without this
        // call.
        setWillNotDraw(false)

        LayoutInflater.from(context).inflate(R.layout.layout_radar_merge, this)

        // The avatar's diameter is twice radius, so with the default 100 px it is 200×200 px and
        // the rings start at its edge.
        val params = RelativeLayout.LayoutParams(radius.toInt() * 2, radius.toInt() * 2)
        params.addRule(CENTER_IN_PARENT)
        findViewCached<ImageView>(avatarImageView).layoutParams = params

        requestLayout()
        paint.style = Paint.Style.FILL
        paint.color = color

        // each ring expands from the avatar edge to maxRadius, started with a staggered delay
        for (i in 0 until ringCount) {
            // rings is declared further down, but property initializers run before any constructor
            // body, so the list already exists here; onDraw relies on it holding exactly ringCount
            // entries.
            rings.add(Ring(0))

            // With the defaults each ring's value runs from 0 to 300, so it is drawn from a radius
            // of 100 px out to 400 px.
            val animator = ValueAnimator.ofInt(0, (maxRadius - radius).toInt())
            animator.configure(duration.toLong()) {
                rings[i].value = it.animatedValue as Int
                invalidate()
            }
            // Ring i starts i × ringDelay ms late; the defaults give 0, 150, 300, 450 and 600 ms.
            animator.startDelay = (ringDelay * i).toLong()
            animatorSet.play(animator)
        }

        animatorSet.start()

        this.setOnClickListener {
            startAnimation()
            matchClickListener?.invoke()
        }

    }


    /**
     * A repeatCount of -1 repeats endlessly; a click uses that default before restarting the whole
     * set.
     */
    fun startAnimation(repeatCount: Int = -1) {
        animatorSet.childAnimations.forEach {
            if (it is ValueAnimator) it.repeatCount = repeatCount
        }
        animatorSet.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The set restarts only if it was running when the view was detached.
        if (stoppedOnDetach) {
            stoppedOnDetach = false
            animatorSet.start()
        }
    }

    override fun onDetachedFromWindow() {
        if (animatorSet.isStarted) {
            stoppedOnDetach = true
            animatorSet.cancel()
        }
        super.onDetachedFromWindow()
    }

    /**
     * Sets an endless RESTART repeat and forwards each animation frame to onUpdate.
     */
    private fun ValueAnimator.configure(durationMs: Long, onUpdate: ((ValueAnimator) -> Unit)?) {
        repeatCount = -1
        repeatMode = ValueAnimator.RESTART
        duration = durationMs
        addUpdateListener {
            onUpdate?.invoke(it)
        }
    }

    private val rings = ArrayList<Ring>()

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val x = measuredWidth / 2f
        val y = measuredHeight / 2f
        for (i in 0 until ringCount) {
            // Alpha falls linearly from 150 at value 0 to 0 at maxRadius − radius; with the
            // defaults a ring at value 150 gets 150 − 75 = 75. Setting it here overrides the alpha
            // of color.
            paint.alpha = 150 - (rings[i].value * (150.0 / (maxRadius - radius))).toInt()
            canvas?.drawCircle(x, y, radius + rings[i].value, paint)
        }
    }

    fun setAvatar(url: String) {
        val avatar = findViewCached<ImageView>(avatarImageView)
        GlideApp.with(avatar).load(url).into(avatar)
    }

    fun setAvatar(res: Int) {
        val avatar = findViewCached<ImageView>(avatarImageView)
        avatar.setImageResource(res)
    }

    /**
     * A new listener replaces the old one; it runs after the animation restarts on a click.
     */
    fun setOnMatchClickListener(listener: (() -> Unit)) {
        matchClickListener = listener
    }

    /**
     * Holds how far, in pixels, this ring currently reaches beyond radius.
     */
    class Ring(var value: Int)

    /**
     * The unchecked cast fails at the caller if the type does not match, and ids that are not
     * found are searched again on each call.
     */
    fun <T : View> findViewCached(@IdRes id: Int): T {
        return viewCache.getOrPut(id, { findViewById<T>(id) }) as T
    }
}

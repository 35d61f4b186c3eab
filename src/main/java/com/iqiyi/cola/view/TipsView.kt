/*
 * Rotates a list of text tips through two stacked TextViews, cross-fading every three seconds. A
 * Timer thread posts each switch to the main thread. There the pair is swapped, so the new first
 * view fades in and the second fades out. When the fade-out ends, the hidden view is loaded with
 * the next tip. setTips must run before startTips because it sets the shared startIndex. stopTips
 * cancels the timer and builds a fresh timer and task, so startTips can run again.
 */
package com.iqiyi.cola.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.log.Logger
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger

class TipsView : ConstraintLayout {

    private var tips: List<String>? = null

    private var textSize: Float = 0.0f
    private var textColor: Int = 0
    private var gravity = 0

    private val mainHandler = Handler(Looper.getMainLooper())

    private var running: Boolean = false

    private var fadeInAnimation: Animation? = null
    private var fadeOutAnimation: Animation? = null

    private lateinit var viewPair: Pair2<TextView>
    private lateinit var startIndex: AtomicInteger

    private var timer = Timer()

    private var switchTask = createSwitchTask()

    private fun createSwitchTask(): TimerTask = object : TimerTask() {
        override fun run() {
            // Runs on the Timer thread, so all view work is posted to the main looper.
            mainHandler.post {
                viewPair.swap()
                viewPair.first.startAnimation(fadeInAnimation)
                viewPair.second.startAnimation(fadeOutAnimation)
            }
        }
    }

	@JvmOverloads
internal constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, context.resources.displayMetrics)
        textColor = Color.BLACK
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.layout_tips_view_content, this)

        // Each fade lasts 500 ms, well inside the 3000 ms switch period, and the listener leaves
        // the incoming view VISIBLE after its fade.
        fadeInAnimation = AlphaAnimation(0f, 1f).apply {
            duration = 500
            interpolator = LinearInterpolator()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) { viewPair.first.visibility = View.VISIBLE }
                override fun onAnimationStart(animation: Animation?) {}
            })
        }

        fadeOutAnimation = AlphaAnimation(1f, 0f).apply {
            duration = 500
            interpolator = LinearInterpolator()
            setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    viewPair.second.visibility = View.INVISIBLE
                    // Preloads the now-hidden view so it holds the next tip before the following
                    // swap; with 3 tips and startIndex at 4, it shows tip 4 % 3 = 1.
                    tips?.let { tipList->
                        viewPair.second.text = tipList[startIndex.getAndIncrement() % tipList.size]
                    }
                }
            })
        }

        // Attributes are read by position in the TipsView styleable: 0 is size, 1 is color and 2
        // is gravity. The 16sp default is already converted to pixels, hence COMPLEX_UNIT_PX
        // below.
        val array = context.obtainStyledAttributes(attrs, R.styleable.TipsView)
        textColor = array.getColor(1, Color.BLACK)
        textSize = array.getDimension(0, textSize)
        gravity = array.getInt(2, 0)
        array.recycle()

        viewPair =  Pair2(findViewById<TextView>(R.id.textView1)!!, findViewById<TextView>(R.id.textView2)!!)
        findViewById<TextView>(R.id.textView1)!!.setTextColor(textColor)
        findViewById<TextView>(R.id.textView2)!!.setTextColor(textColor)
        findViewById<TextView>(R.id.textView1)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        findViewById<TextView>(R.id.textView2)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        findViewById<TextView>(R.id.textView1)!!.gravity = gravity
        findViewById<TextView>(R.id.textView2)!!.gravity = gravity
    }

		fun setTips(tips: List<String>?) {
        this.tips = tips
        tips?.let {
            if (it.isNotEmpty()) {
                // A random start varies which tip appears first; an empty list leaves startIndex
                // unset.
                startIndex = AtomicInteger(Random().nextInt(it.size))
            }
        }
    }

    fun startTips() {
        val tipList = this.tips
        if (tipList == null) {
            Logger.instance.error("TipsView", "请先调用setTips方法传入内容")
            return
        }
        if (tipList.isNullOrEmpty()) return
        // Keeps the same task from being scheduled twice while already running.
        if (!running) {
            running = !running
            viewPair.first.text = tipList[startIndex.getAndIncrement() % tipList.size]
            viewPair.second.text = tipList[startIndex.getAndIncrement() % tipList.size]
            // Zero delay makes the first swap happen at once, then every 3000 ms.
            timer.scheduleAtFixedRate(switchTask, 0, 3000)
        }
    }

    fun stopTips() {
        running = false
        // A cancelled Timer and an already scheduled TimerTask cannot be scheduled again, so both
        // are replaced for the next startTips.
        timer.cancel()
        timer = Timer()
        switchTask = createSwitchTask()
    }

    /**
     * Mutable pair of same-typed values whose elements change only through swap; equality and hash
     * compare both elements in order.
     */
    class Pair2<A>(first: A, second: A) {
        var first: A = first
            private set
        var second: A = second
            private set

        // Exchanges the two elements in place
        fun swap() {
            val tmp = first
            first = second
            second = tmp
        }

        override fun equals(other: Any?): Boolean = this === other || other is Pair2<*> &&
                    first == other.first &&
                    second == other.second

        override fun hashCode(): Int = (first?.hashCode() ?: 0) * 31 + (second?.hashCode() ?: 0)

        override fun toString(): String = "Pair(first=$first, second=$second)"
    }
}

/*
 * Match-waiting widget that inflates one layout and switches between two groups of its children: a
 * running chronometer with its tip image, or a two-digit image countdown with its label images.
 * initViews sorts the children into the two lists, setStyle shows one list and hides the other,
 * and setSeconds redraws the digits. All child lookups go through a lazily built id-to-view cache.
 */
package com.iqiyi.cola.gamehall.widget

import android.content.Context
import android.support.annotation.IdRes
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.iqiyi.cola.R
import android.widget.Chronometer

class RandomMatchCountDownView : ConstraintLayout {

    enum class Style {
        COUNTING, COUNTDOWN
    }

    /**
     * Property initializers, including the two view lists and the cache field, run before this
     * body, so initViews can fill them safely.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    private val countingViews = mutableListOf<View>()
    private val countdownViews = mutableListOf<View>()

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_random_count_down_view, this)
        findViewCached<Chronometer>(R.id.chronometer)!!.let {
            countingViews.add(it)
        }
        findViewCached<ImageView>(R.id.chronometer_tips)!!.let {
            countingViews.add(it)
        }
        findViewCached<ImageView>(R.id.leftFirstDigitIv)!!.let {
            countdownViews.add(it)
        }
        findViewCached<ImageView>(R.id.leftSecondDigitIv)!!.let {
            countdownViews.add(it)
        }
        findViewCached<ImageView>(R.id.secondsTagIv)!!.let {
            countdownViews.add(it)
        }
        findViewCached<ImageView>(R.id.jijiangkaishiIv)!!.let {
            countdownViews.add(it)
        }
    }

    fun setStyle(style: Style) {
        when (style) {
            Style.COUNTING -> {
                countingViews.forEach {
                    it.visibility = View.VISIBLE
                }
                countdownViews.forEach {
                    it.visibility = View.GONE
                }
            }
            Style.COUNTDOWN -> {
                countdownViews.forEach {
                    it.visibility = View.VISIBLE
                }
                countingViews.forEach {
                    it.visibility = View.GONE
                }
            }
        }
    }

    fun setSeconds(seconds: Long) {
        // Only values up to 5 are accepted, matching the digit images that getDigitResource can
        // pick from.
        if (seconds > 5) {
            throw UnsupportedOperationException("最大支持5s")
        }
        // Splits into tens and units, e.g. 5 gives 0 and 5, so the first digit shows 0 for every
        // accepted value; a negative such as -3 gives 0 and -3, and both draw the zero image.
        val leftfirst = seconds / 10L
        val leftSecond = seconds % 10L
        findViewCached<ImageView>(R.id.leftFirstDigitIv)!!.setImageResource(getDigitResource(leftfirst))
        findViewCached<ImageView>(R.id.leftSecondDigitIv)!!.setImageResource(getDigitResource(leftSecond))
    }

    /**
     * Any number outside 1..5, zero and negatives included, maps to the zero image.
     */
    private fun getDigitResource(num: Long): Int {
        return when (num) {
            1L -> {
                R.drawable.pipei_1_2x
            }

            2L -> {
                R.drawable.pipei_2_2x
            }
            3L -> {
                R.drawable.pipei_3_2x
            }
            4L -> {
                R.drawable.pipei_4_2x
            }
            5L -> {
                R.drawable.pipei_5_2x
            }
            else -> {
                R.drawable.pipei_0_2x
            }
        }
    }


    /**
     * Built on the first lookup rather than at construction.
     */
    private var idViewCache: MutableMap<Int, View?>? = null

    fun <T : View> findViewCached(@IdRes id: Int): T? {
        val cache = idViewCache ?: HashMap<Int, View?>().also {
            idViewCache = it
        }
        var view = cache[id]
        // A null result is stored but still counts as a miss, so an id that is not found is
        // searched again on every call.
        if (view == null) {
            view = findViewById<T>(id)
            cache[id] = view
        }
        // T is erased, so asking for the wrong view type is not caught here but where the caller
        // uses the result.
        @Suppress("UNCHECKED_CAST")
        return view as T?
    }

}

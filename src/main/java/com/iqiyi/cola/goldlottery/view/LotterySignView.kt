package com.iqiyi.cola.goldlottery.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The steps of one gold bonus, side by side: each column shows the bonus ("1.2倍") over the level
 * it needs ("3天"). The columns up to the level reached are highlighted.
 */
class LotterySignView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL
    }

    /**
     * reached counts from 1: with reached 2 the first two columns are highlighted; 0 highlights
     * none.
     */
    fun setSteps(pluses: Array<String>, signs: Array<String>, reached: Int) {
        removeAllViews()
        val count = maxOf(pluses.size, signs.size)
        for (i in 0 until count) {
            val done = i < reached
            val column = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
            }
            column.addView(TextView(context).apply {
                text = pluses.getOrNull(i) ?: ""
                setTextColor(if (done) Color.parseColor("#FFFF6A00") else Color.parseColor("#FF999999"))
                textSize = 14f
            })
            column.addView(TextView(context).apply {
                text = signs.getOrNull(i) ?: ""
                setTextColor(if (done) Color.parseColor("#FF333333") else Color.parseColor("#FFBBBBBB"))
                textSize = 11f
            })
            addView(column, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}

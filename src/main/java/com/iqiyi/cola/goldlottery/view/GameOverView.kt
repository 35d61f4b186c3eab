package com.iqiyi.cola.goldlottery.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shown by GoldLotteryFragment in place of the lottery once the activity has closed: a notice and,
 * once setEndTime is given the close time (ms), when it ended.
 */
class GameOverView(context: Context?) : LinearLayout(context) {

    private val endTimeText: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(TextView(context).apply {
            text = "本期抽奖活动已结束"
            setTextColor(Color.parseColor("#222222"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            gravity = Gravity.CENTER
        })
        endTimeText = TextView(context).apply {
            setTextColor(Color.parseColor("#999999"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            gravity = Gravity.CENTER
        }
        addView(endTimeText)
    }

    /**
     * A time of 0 or less leaves the second line empty.
     */
    fun setEndTime(closeTime: Long) {
        endTimeText.text = if (closeTime > 0) {
            "结束时间：" + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(closeTime))
        } else ""
    }
}

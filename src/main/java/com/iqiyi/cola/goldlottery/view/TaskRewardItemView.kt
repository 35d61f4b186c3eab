/*
 * Shows one reward as an icon followed by a text label, in a horizontal, vertically centred row;
 * bindReward fills in both after the layout is inflated.
 */
package com.iqiyi.cola.goldlottery.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R

class TaskRewardItemView : LinearLayout {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
        this.orientation = HORIZONTAL
        this.gravity = Gravity.CENTER_VERTICAL
    }

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.task_reward_item, this)
    }

    /**
     * Loads the DIN-Medium font from assets on every call, ties the Glide load to the icon view,
     * and sets the label exactly as given.
     */
    fun bindReward(text: String, iconString: String) {
        val typeface = Typeface.createFromAsset(findViewById<TextView>(R.id.name)!!.context.assets, "fonts/DIN-Medium.otf")
        findViewById<TextView>(R.id.name)!!.typeface = typeface
        GlideApp.with(findViewById<ImageView>(R.id.icon)!!).loadString(iconString).into(findViewById<ImageView>(R.id.icon)!!)
        findViewById<TextView>(R.id.name)!!.text = text
    }
}

/*
 * Inflates a tip layout and puts the string from the first AdventureTipText attribute into its
 * content TextView. With a null context or no such attribute, the text is set to null.
 */
package com.iqiyi.cola.adventure.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.cola.R

/**
 * 文字提示布局，文字取自 AdventureTipText 属性
 */
class AdventureTipTextLayout : LinearLayout {
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Index 0 is the first attribute declared in the AdventureTipText styleable. The string is
        // read before the array is recycled.
        val typeArray = context?.obtainStyledAttributes(attrs, R.styleable.AdventureTipText, defStyle, 0)
        val text = typeArray?.getString(0)
        typeArray?.recycle()
        initView(context, text)
    }

    private fun initView(context: Context?, str: String?) {
        LayoutInflater.from(context).inflate(R.layout.adventure_tip_text_layout, this)

        val content = findViewById<TextView>(R.id.content)
        // Throws if the inflated layout has no view with id content.
        content!!.text = str
    }
}

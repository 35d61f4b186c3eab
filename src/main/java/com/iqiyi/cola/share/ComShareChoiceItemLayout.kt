/*
 * A vertical, centered share-target tile whose icon and label come from styleable attributes read
 * once in the constructor. It inflates `com_share_item` into itself and fills the icon and name
 * views from those stored values. `setTextColor` is the only way to restyle the label afterwards;
 * the icon and text are fixed at construction.
 */
package com.iqiyi.cola.share

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds

class ComShareChoiceItemLayout : LinearLayout {

    private var itemIcon: Drawable? = null

    private var itemText: String = ""

    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        val array = context.obtainStyledAttributes(
                attrs, ViewIds.StyleableIds.ComShareChoiceItemLayout,
                defStyleAttr, 0)
        // Attribute index 0 is the drawable and index 1 is the label; a missing label becomes an
        // empty string.
        itemIcon = array?.getDrawable(0)
        itemText = array?.getString(1) ?: ""
        array?.recycle()

        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Must run after the attributes are parsed, because `initView` copies `itemIcon` and
        // `itemText` into the inflated views.
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.com_share_item, this, true)

        val icon = findViewById<ImageView>(ViewIds.Id.share_item_icon)

        icon.setImageDrawable(itemIcon)

        val text = findViewById<TextView>(ViewIds.Id.share_item_name)

        text.text = itemText


    }

    fun setTextColor(color:Int){
        // Looks the label up again on each call rather than caching it, so it works as long as the
        // inflated layout holds that id.
        val text = findViewById<TextView>(ViewIds.Id.share_item_name)
        text.setTextColor(color)
    }

}

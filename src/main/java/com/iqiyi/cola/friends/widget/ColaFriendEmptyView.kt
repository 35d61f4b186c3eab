/*
 * Shows an empty-state block made of an icon and a line of text. The constructor reads icon_id,
 * text_id and text_color from styled XML attributes, and then initViews inflates
 * R.layout.cola_friend_empty into this view and copies those values into its children. Later,
 * loadIcon and setTextResource can replace the icon or the text. Every child lookup goes through
 * getCachedView, which keeps the result of each findViewById call by id.
 */
package com.iqiyi.cola.friends.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds

class ColaFriendEmptyView : RelativeLayout {
    var icon_id: Drawable?
    var text_id: String = ""
    var text_color: Int
    var status: Int = 0
    /**
     * Created on the first call to getCachedView, and maps each child view id to the view found
     * for it.
     */
    private var viewCache: HashMap<Int, View>? = null

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Centers the inflated children inside this RelativeLayout.
        gravity = Gravity.CENTER
        val typedArray = context?.obtainStyledAttributes(
                attrs,
                ViewIds.StyleableIds.ColaFriendEmptyView,
                defStyleAttr, 0)
        // The icon_id drawable must resolve, because a missing attribute or a null context
        // makes the !! throw.
        icon_id = typedArray?.getDrawable(ViewIds.StyleableIds.ColaFriendEmptyView_icon_id)!!
        // The text_id text is required. A missing string throws IllegalStateException.
        text_id = typedArray?.getString(ViewIds.StyleableIds.ColaFriendEmptyView_text_id) ?: throw IllegalStateException()
        // #2bb02d is used only when text_color is not set.
        text_color = typedArray?.getColor(ViewIds.StyleableIds.ColaFriendEmptyView_text_color, Color.parseColor("#2bb02d"))!!
        // Recycled before initViews runs, because every attribute has already been copied into a
        // field by this point.
        typedArray?.recycle()
        initViews(context)
    }

    private fun initViews(context: Context?) {
        // Attaches the layout's children to this view, so the empty_icon and empty_text ids can be
        // found inside it.
        LayoutInflater.from(context).inflate(R.layout.cola_friend_empty, this)
        if (icon_id != null) {
            (getCachedView(ViewIds.Id.empty_icon) as ImageView).setImageDrawable(icon_id)
        }
        if (!TextUtils.isEmpty(text_id)) {
            (getCachedView(ViewIds.Id.empty_text) as TextView).text = text_id
        }
        (getCachedView(ViewIds.Id.empty_text) as TextView).setTextColor(text_color)
    }

    fun loadIcon(resId: Int) {
        // Binds the Glide request to the icon view and shows resId as the placeholder while that
        // same resource loads.
        GlideApp.with(getCachedView(ViewIds.Id.empty_icon) as ImageView)
                .load(resId)
                .placeholder(resId)
                .into(getCachedView(ViewIds.Id.empty_icon) as ImageView)
    }

    fun setTextResource(stringId: Int) {
        (getCachedView(ViewIds.Id.empty_text) as TextView).setText(stringId)
    }

    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        // A null result is stored as null, so an id that is not found is looked up again on every
        // call.
        if (viewCache?.get(id) == null) {
            viewCache?.put(id, findViewById(id))
        }
        return viewCache?.get(id)
    }
}

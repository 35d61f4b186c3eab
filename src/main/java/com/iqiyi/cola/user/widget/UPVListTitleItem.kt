/*
 * Title row for the user profile list that shows a text title next to a small rounded colored dot.
 * The layout is inflated once at construction, and setUpViews fills it from an UpdateTitleItem.
 */
package com.iqiyi.cola.user.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import com.iqiyi.cola.R
import com.iqiyi.cola.user.model.UpdateTitleItem
import com.iqiyi.cola.util.DensityUtil
import kotlinx.android.synthetic.main.layout_user_profile_list_title.view.*

class UPVListTitleItem @JvmOverloads
constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        // With a non-null root, inflate attaches the layout's views directly to this view.
        LayoutInflater.from(context).inflate(R.layout.layout_user_profile_list_title, this)
    }

    // colorRes must be a color resource id, since it is resolved through ContextCompat.getColor. A
    // new GradientDrawable is built on each call, so dots never share drawable state.
    fun setUpViews(data: UpdateTitleItem) {
        summaryTitle.text = data.title
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(ContextCompat.getColor(context, data.colorRes))
        // The 3dp corner radius is converted to pixels for the current screen density.
        gradientDrawable.cornerRadius = DensityUtil.dpToPxFloat(context, 3f)
        dotView.background = gradientDrawable
    }
}

/*
 * A checkable RelativeLayout that inflates the role selection layout into itself. It shows its
 * checked state by raising the role image: the bottom margin is 24dp when checked and 15dp when
 * not.
 */
package com.iqiyi.cola.gamehall.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.util.dpToPx

class RoleView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), Checkable {

    private var checked: Boolean = false

    init {
        // Inflating here means roleIv exists before setChecked or toggle looks it up; until one of
        // them runs, the image keeps the layout's own margin.
        init(context, attrs, defStyleAttr)
    }

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        updateMargin()
    }

    override fun toggle() {
        checked = !checked
        updateMargin()
    }

    private fun updateMargin() {
        if(checked) {
            val layoutParams = findViewById<ImageView>(ViewIds.Id.roleIv).layoutParams as LayoutParams
            layoutParams.bottomMargin = context.dpToPx(24f)
            // Assigning the params back requests a new layout, so the margin change takes effect.
            findViewById<ImageView>(ViewIds.Id.roleIv).layoutParams = layoutParams
        } else {
            val layoutParams = findViewById<ImageView>(ViewIds.Id.roleIv).layoutParams as LayoutParams
            layoutParams.bottomMargin = context.dpToPx(15f)
            findViewById<ImageView>(ViewIds.Id.roleIv).layoutParams = layoutParams
        }
    }

    private fun init(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.layout_role_selection, this)
    }
}

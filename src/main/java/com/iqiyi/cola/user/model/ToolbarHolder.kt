/*
 * Holds a toolbar row's container, title and back icon, each found by its view id the first time
 * it is read.
 */
package com.iqiyi.cola.user.model

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R

class ToolbarHolder : KotlinEpoxyHolder() {

    val itemView: FrameLayout by bind(R.id.setting_toolbar)
    val titleView: TextView by bind(R.id.setting_title)
    val backView: ImageView by bind(R.id.setting_back)

}

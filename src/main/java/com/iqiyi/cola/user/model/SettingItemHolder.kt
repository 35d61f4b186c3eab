/*
 * Binds every view a settings row can use, each found by its view id the first time it is read.
 */
package com.iqiyi.cola.user.model

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R
import com.suke.widget.SwitchButton

class SettingItemHolder : KotlinEpoxyHolder() {

    val itemView: FrameLayout by bind(R.id.setting_item)
    /**
     * Uses the same setting_title id as ToolbarHolder's titleView, so one id serves both layouts.
     */
    val titleView: TextView by bind(R.id.setting_title)
    val avatarView: ImageView by bind(R.id.setting_avatar)
    val enterView: ImageView by bind(R.id.setting_enter)
    val contentView: TextView by bind(R.id.setting_content)
    val switchView: SwitchButton by bind(R.id.setting_switch)

}

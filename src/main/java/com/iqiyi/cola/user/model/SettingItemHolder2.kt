/*
 * Epoxy holder whose properties look up the setting row's frame, title, subtitle, about text and
 * switch views by id through bind delegates.
 */
package com.iqiyi.cola.user.model

import android.widget.FrameLayout
import android.widget.TextView
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R
import com.suke.widget.SwitchButton

class SettingItemHolder2 : KotlinEpoxyHolder() {
    val itemView: FrameLayout by bind(R.id.setting_item)
    val titleView: TextView by bind(R.id.setting_title)
    val subtitleView: TextView by bind(R.id.setting_sub_title)
    val settingAbout: TextView by bind(R.id.setting_about)
    val switchView: SwitchButton by bind(R.id.setting_switch)
}

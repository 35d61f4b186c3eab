package com.iqiyi.cola.user.model

import android.widget.FrameLayout
import android.widget.TextView
import com.airbnb.epoxy.a.a.a_2
import com.iqiyi.cola.R
import com.suke.widget.SwitchButton

/**
 * Holder for a settings row; each view property is bound through a() with its layout id.
 */
class SettingItemHolder2 : a_2() {
    val itemView: FrameLayout by a(R.id.setting_item)
    val titleView: TextView by a(R.id.setting_title)
    val subtitleView: TextView by a(R.id.setting_sub_title)
    val settingAbout: TextView by a(R.id.setting_about)
    val switchView: SwitchButton by a(R.id.setting_switch)
}

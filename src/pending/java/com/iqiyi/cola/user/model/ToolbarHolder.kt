package com.iqiyi.cola.user.model

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.a.a.a_2
import com.iqiyi.cola.R

/**
 * Shares the setting_title id with SettingItemHolder.
 */
class ToolbarHolder : a_2() {

    val itemView: FrameLayout by a(R.id.setting_toolbar)
    val titleView: TextView by a(R.id.setting_title)
    val backView: ImageView by a(R.id.setting_back)

}

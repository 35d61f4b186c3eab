package com.iqiyi.cola.user.model

import android.widget.TextView
import com.airbnb.epoxy.a.a.a_2
import com.iqiyi.cola.R

/**
 * Holds a single view, the TextView with id setting_exit.
 */
class SettingExitHolder : a_2() {

    val titleView: TextView by a(R.id.setting_exit)

}

/*
 * Holds the exit row's title TextView, found by its view id on first access.
 */
package com.iqiyi.cola.user.model

import android.widget.TextView
import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder
import com.iqiyi.cola.R

class SettingExitHolder : KotlinEpoxyHolder() {

    val titleView: TextView by bind(R.id.setting_exit)

}

/*
 * Epoxy holder that exposes the setting_version TextView through its bind delegate.
 */
package com.iqiyi.cola.user.model

import android.widget.TextView
import com.iqiyi.cola.R

class VersionHolder : com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder() {

    val versionView by bind<TextView>(R.id.setting_version)
}

package com.iqiyi.cola.user.model

import android.widget.TextView
import com.iqiyi.cola.R

/**
 * Holder for a settings row whose version text is the TextView R.id.setting_version.
 */
class VersionHolder : com.airbnb.epoxy.a.a.a_2() {

    val versionView by a<TextView>(R.id.setting_version)
}

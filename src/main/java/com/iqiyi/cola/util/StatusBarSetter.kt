/*
 * Contract for coloring an activity's status bar. The companion forwards calls to one shared
 * DefaultStatusBarSetter, so callers can write StatusBarSetter.apply(activity, color).
 */
package com.iqiyi.cola.util

import android.app.Activity

interface StatusBarSetter {

    fun apply(activity: Activity, color: Int)

    companion object {
        private val statusBar: StatusBarSetter =
                DefaultStatusBarSetter()

        fun apply(activity: Activity, color: Int) =
                statusBar.apply(activity, color)
    }
}

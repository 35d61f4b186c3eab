/*
 * Colors an activity's status bar and makes the first child of the content view stop fitting
 * system windows, so the layout is redrawn for the new insets.
 */
package com.iqiyi.cola.util

import android.app.Activity
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

internal class DefaultStatusBarSetter : StatusBarSetter {

    override fun apply(activity: Activity, color: Int) {
        val window = activity.window
        // The translucent flag has to be cleared and the bar-background flag added, or
        // statusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        // Clears all system UI visibility flags, such as fullscreen-layout or light-status-bar
        // flags.
        window.decorView.systemUiVisibility = 0
        //若originContent不设android:fitsSystemWindows=true，需要此行才能使其不占status bar位置
        (window.findViewById<View>(android.R.id.content) as ViewGroup).let {
            it.getChildAt(0)?.let { origin ->
                origin.fitsSystemWindows = false
                // Triggers a new inset pass so the changed fitsSystemWindows takes effect right
                // away.
                ViewCompat.requestApplyInsets(origin)
            }
        }
    }

}

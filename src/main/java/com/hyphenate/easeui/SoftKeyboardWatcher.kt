package com.hyphenate.easeui

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells a screen when the soft keyboard comes up and goes down: the visible part of the window
 * shrinking by more than a sixth of its height counts as the keyboard being shown.
 */
object SoftKeyboardWatcher {

    interface Listener {
        fun onKeyboardShown()
        fun onKeyboardHidden()
    }

    fun watch(activity: Activity, listener: Listener) {
        val root: View = activity.window.decorView
        var shown = false
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val visible = Rect()
                root.getWindowVisibleDisplayFrame(visible)
                val height = root.rootView.height
                if (height == 0) {
                    return
                }
                val keyboardUp = height - visible.bottom > height / 6
                if (keyboardUp != shown) {
                    shown = keyboardUp
                    if (keyboardUp) listener.onKeyboardShown() else listener.onKeyboardHidden()
                }
            }
        })
    }
}

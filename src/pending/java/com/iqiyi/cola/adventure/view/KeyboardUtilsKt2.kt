/*
 * Adds a View extension that asks the input method service to hide the soft keyboard for this
 * view's window, with no extra flags.
 */
package com.iqiyi.cola.adventure.view

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.hideKeyboard() = hideSoftInput()

private fun View.hideSoftInput() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
}

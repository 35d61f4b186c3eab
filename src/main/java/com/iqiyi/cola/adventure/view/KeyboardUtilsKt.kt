/*
 * Adds a View extension that asks the input method manager to hide the soft keyboard for the
 * window the view belongs to.
 */
package com.iqiyi.cola.adventure.view

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.hideKeyboard() {
  hideInputMethod(this)
}

private fun hideInputMethod(v: View) {
  val imm: InputMethodManager? = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
  // The flag value 0 requests no special hide behaviour.
  if (imm != null) imm.hideSoftInputFromWindow(v.windowToken, 0)
}

package com.iqiyi.cola.host

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Test harness (not the app's code): the first text view under [v] (or [v] itself) showing exactly [text]. */
fun find(v: View, text: String): View? {
    if (v is TextView && v.text.toString() == text) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
    return null
}

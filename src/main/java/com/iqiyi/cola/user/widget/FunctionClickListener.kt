/*
 * Adapts a Kotlin lambda into a View.OnClickListener, passing each clicked view to it.
 */
package com.iqiyi.cola.user.widget

import android.view.View

internal class FunctionClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }

}

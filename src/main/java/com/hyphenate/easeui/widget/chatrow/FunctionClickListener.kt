/*
 * Wraps a lambda as a View.OnClickListener, passing each clicked view to it.
 */
package com.hyphenate.easeui.widget.chatrow

import android.view.View

class FunctionClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        callback(view)
    }
}

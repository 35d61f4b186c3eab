/*
 * Adapts a Kotlin lambda to View.OnClickListener, forwarding the clicked view.
 */
package com.iqiyi.cola.crash

import android.view.View

class DialogClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
         callback.invoke(v!!)
    }
}

/*
 * Singleton click listener whose onClick does nothing with any view, including null.
 */
package com.iqiyi.cola.main

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        //nothing
    }
}

/*
 * Click listener that ignores every click, whether the view is null or not.
 */
package com.iqiyi.cola.game

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

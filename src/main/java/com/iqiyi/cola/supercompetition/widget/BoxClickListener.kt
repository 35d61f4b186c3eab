/*
 * Click listener that hands its fixed ProgressTreasureInfo to an optional callback; with a null
 * callback, clicks do nothing.
 */
package com.iqiyi.cola.supercompetition.widget

import android.view.View
import com.iqiyi.cola.supercompetition.model.ProgressTreasureInfo

class BoxClickListener(private val listener: ((ProgressTreasureInfo) -> Unit)?, private val box: ProgressTreasureInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener?.invoke(box)
    }

}

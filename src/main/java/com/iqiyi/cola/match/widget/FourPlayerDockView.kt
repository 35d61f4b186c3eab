/*
 * Dock variant that inflates the four-player vertical layout and caches child lookups by view id.
 */
package com.iqiyi.cola.match.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.iqiyi.cola.R

class FourPlayerDockView @JvmOverloads constructor(context: Context,
                                           attrs: AttributeSet?,
                                           defStyleAttr: Int = 0) : DockView(context, attrs, defStyleAttr) {

    override fun getLayoutId(): Int = R.layout.layout_vertical_dock_four_players

    private var seatViewCache: HashMap<Int, View>? = null

    /**
     * The map is created on first use. A null lookup result is stored as null, so the next call
     * with that id searches the view tree again.
     */
    fun findChildView(id: Int): View? {
        if (seatViewCache == null) {
            seatViewCache = HashMap()
        }

        return seatViewCache?.let { cache ->
            cache[id] ?: run {
                findViewById<View>(id).also { cache[id] = it }
            }
        }
    }


}

package com.iqiyi.cola.goldlottery

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.airbnb.epoxy.d
import com.airbnb.epoxy.u

class GoldLotteryRecyclerView(context: Context) : d(context) {
    override fun getSnapHelperFactory(): Nothing? {
        return null
    }


    /**
     * Items run horizontally in adapter order, not reversed.
     */
    override fun D(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    init {
        u().a(this)
        // Keeps this list's scrolling from being passed to a nested-scrolling parent.
        setNestedScrollingEnabled(false)
    }
}

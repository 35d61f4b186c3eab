/*
 * A horizontal Epoxy carousel with snapping and nested scrolling both off, plus a visibility
 * tracker attached when it is built so its item models get visibility callbacks.
 */
package com.iqiyi.cola.goldlottery

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.EpoxyVisibilityTracker

class GoldLotteryRecyclerView(context: Context) : Carousel(context) {
    override fun getSnapHelperFactory(): Carousel.SnapHelperFactory? {
        return null
    }


    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    init {
        EpoxyVisibilityTracker().attach(this)
        setNestedScrollingEnabled(false)
    }
}

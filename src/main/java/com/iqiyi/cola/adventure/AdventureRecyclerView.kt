/*
 * A carousel laid out as a vertical four-column grid instead of a horizontal row, with visibility
 * tracking attached when it is constructed.
 */
package com.iqiyi.cola.adventure

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.EpoxyVisibilityTracker

class AdventureRecyclerView(
    context: Context
) : Carousel(context) {

    init {
        EpoxyVisibilityTracker()
            .attach(this)

        isNestedScrollingEnabled = false
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
    }

    /**
     * Returning null gives no snap helper, so scrolling stops freely instead of snapping.
     */
    override fun getSnapHelperFactory(): Carousel.SnapHelperFactory? {
        return null
    }

}

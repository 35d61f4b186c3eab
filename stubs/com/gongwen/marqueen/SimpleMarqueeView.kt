// Stand-in for com.gongwen:marquee (MarqueeView 1.x, served by no registry): a ViewFlipper that shows the
// factory's text views one after another.
package com.gongwen.marqueen

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import android.widget.ViewFlipper

open class SimpleMarqueeView<E>(context: Context, attrs: AttributeSet?) : ViewFlipper(context, attrs) {

    protected lateinit var factory: MarqueeFactory<TextView, E>

    fun setMarqueeFactory(factory: MarqueeFactory<TextView, E>) {
        this.factory = factory
        refreshChildViews()
    }

    /** Puts the factory's views in as the pages. */
    protected open fun refreshChildViews() {
        removeAllViews()
        factory.getMarqueeViews().forEach { addView(it) }
    }
}

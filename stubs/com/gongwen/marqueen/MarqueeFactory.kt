// Stand-in for com.gongwen:marquee (MarqueeView 1.x, served by no registry): builds one view per data item.
package com.gongwen.marqueen

import android.content.Context
import android.view.View

abstract class MarqueeFactory<T : View, E>(protected val context: Context) {
    private val views = mutableListOf<T>()
    var data: List<E> = emptyList()
        private set

    abstract fun generateMarqueeItemView(data: E): T

    fun setData(data: List<E>) {
        this.data = data
        views.clear()
        data.forEach { views.add(generateMarqueeItemView(it)) }
    }

    fun getMarqueeViews(): List<T> = views
}

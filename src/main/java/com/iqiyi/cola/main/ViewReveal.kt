/*
 * Shows a view with a 500 ms accelerating circular reveal that grows from a given point.
 */
package com.iqiyi.cola.main

import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateInterpolator
import kotlin.math.max

class ViewReveal(view: View) {
    private var view: View? = view

    fun reveal(x: Int, y: Int) {
        // The radius is 1.1 times the larger side of the view. For example, 200 by 100 px gives
        // 220. A null view gives a radius of 0.
        val finalRadius = 1.1f * max(view?.width ?: 0, view?.height ?: 0)
        val circularReveal =
            ViewAnimationUtils.createCircularReveal(view, x, y, 0F, finalRadius)
        circularReveal.duration = 500
        circularReveal.interpolator = AccelerateInterpolator()
        // The view is made visible before start so the reveal animation has something to show.
        view?.visibility = View.VISIBLE
        circularReveal.start()
    }
}

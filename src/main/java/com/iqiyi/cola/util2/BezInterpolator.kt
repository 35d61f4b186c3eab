package com.iqiyi.cola.util2

import android.support.v4.view.animation.PathInterpolatorCompat
import android.view.animation.Interpolator

/**
 * Shared cubic-bezier easing for the app's transitions.
 */
class BezInterpolator private constructor() {

    /**
     * Ease curve (0.25, 0.1, 0.25, 1): quick start, gentle stop.
     */
    val defaultInterpolator: Interpolator = PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f)

    companion object {
        private val instance = BezInterpolator()

        @JvmStatic
        fun getInstance(): BezInterpolator = instance
    }
}

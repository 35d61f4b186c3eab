/*
 * Wraps a spin view as a KProgressHUD Indeterminate indicator.
 */
package com.iqiyi.cola.gamehall.widget

import android.content.Context
import android.util.AttributeSet
import com.iqiyi.uikit.widget.UIKitSpinView
import com.kaopiz.kprogresshud.Indeterminate

class SpinLoadingView(context: Context?, attrs: AttributeSet?) : UIKitSpinView(context, attrs), Indeterminate {
    override fun setAnimationSpeed(speed: Float) {
        // Divides the current duration, so speed 2 turns 1000 into 500, and repeated calls
        // compound.
        duration = (duration / speed).toLong()
    }
}

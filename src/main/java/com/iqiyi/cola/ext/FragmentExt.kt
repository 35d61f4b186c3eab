package com.iqiyi.cola.ext

import android.support.v4.app.Fragment

/**
 * Runs block only while the fragment is still added to its activity; calls made after it was
 * removed or detached do nothing.
 */
fun Fragment.runWhenAlive(block: () -> Unit) {
    if (isAdded && !isDetached && !isRemoving) {
        block()
    }
}

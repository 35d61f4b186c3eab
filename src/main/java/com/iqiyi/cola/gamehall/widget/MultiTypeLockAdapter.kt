/*
 * Adapter with a lock flag that item binders check to ignore taps.
 */
package com.iqiyi.cola.gamehall.widget

import me.drakeet.multitype.MultiTypeAdapter

class MultiTypeLockAdapter : MultiTypeAdapter() {

    var isLocked = false
        private set

    fun lockUI(locked: Boolean) {
        isLocked = locked
    }
}

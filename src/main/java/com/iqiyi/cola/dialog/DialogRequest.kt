package com.iqiyi.cola.dialog

import android.support.v4.app.FragmentManager

open class DialogRequest(var dialog: BaseDialog?, val tag: String?, val fragmentManager: FragmentManager?) {
    // Called before showing when no dialog is set; subclasses may create it here
    open fun prepare() {
    }

    open val action: Runnable? = null
    /**
     * Lower values are shown first; 0 by default.
     */
    var priority: Int = 0
    var deferrable: Boolean = false
}

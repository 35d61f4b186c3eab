/*
 * Swallows Back key events on dialogs it is set on; other keys pass through to default handling.
 */
package com.iqiyi.cola.goldlottery

import android.content.DialogInterface
import android.view.KeyEvent

object BackKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}

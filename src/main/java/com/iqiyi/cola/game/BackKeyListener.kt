/*
 * Consumes the back key for a dialog by returning true for it, so no default back handling
 * follows.
 */
package com.iqiyi.cola.game

import android.content.DialogInterface
import android.view.KeyEvent

internal class BackKeyListener : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}

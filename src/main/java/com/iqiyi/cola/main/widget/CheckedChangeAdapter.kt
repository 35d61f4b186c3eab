/*
 * Forwards each checked-state change of a CompoundButton, unchanged, to the Kotlin lambda it
 * wraps.
 */
package com.iqiyi.cola.main.widget

import android.widget.CompoundButton

internal class CheckedChangeAdapter(private val callback: (CompoundButton, Boolean)->Unit) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        callback(buttonView, isChecked)
    }

}

/*
 * Shows a fixed-size, centered tip whose only exit is its single button. The back key is consumed
 * by a shared listener object that is installed while the window is configured. show2 is the entry
 * point and adds the dialog under a fixed fragment tag.
 */
package com.iqiyi.cola.adventure

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.dialog.BaseDialogFragment

class AdventureTipDialog : BaseDialogFragment() {
    companion object {
        fun show2(fragmentManager: FragmentManager) {
            AdventureTipDialog().show(fragmentManager, "AdventureTipDailogfragment")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.create_adventure)!!.setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.adventure_tip_dialog, container)
    }

    object TipBackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(
            dialog: DialogInterface?,
            keyCode: Int,
            event: KeyEvent?
        ): Boolean {
            // Returns true for every back-key event so the dialog stays open; other keys fall
            // through to default handling.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        params?.gravity = Gravity.CENTER
        params?.width = DensityUtil.dpToPx(context!!, 260f)
        params?.height = DensityUtil.dpToPx(context!!, 231f)

        // If dialog is null at this point, no key listener is installed.
        dialog?.setOnKeyListener(TipBackKeyListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

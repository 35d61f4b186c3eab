/*
 * Shows a small centered dialog whose title, tip and button labels are passed in through chained
 * setters. The setters only store strings, and onCreateView copies them into the views and wires
 * the buttons. A setter called after the view exists therefore does not change what is shown.
 * Confirm calls the OnConfirmListener, which must close the dialog itself.
 */
package com.iqiyi.cola.competitionroom

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.dialog.BaseDialogFragment

class PhysicalInsufficientDialog : BaseDialogFragment() {
    private var closeView: TextView? = null
    private var okView: TextView? = null
    private var titleView: TextView? = null
    private var tipView: TextView? = null
    private var title: String? = null
    private var confirmText:String? = null
    private var cancelText:String? = null
    private var tip:String? = null

    private var clickListener: OnConfirmListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the window size comes from onConfigWindow rather than from
        // the layout root.
        val view = inflater.inflate(R.layout.physical_insufficient_layout, null)
        closeView = view.findViewById(R.id.close)
        okView = view.findViewById(R.id.ok)
        titleView = view.findViewById(R.id.title)
        tipView = view.findViewById(R.id.tip)

        closeView?.setOnClickListener {
            // Dismisses only when a confirm listener has been set; without one, the close button
            // does nothing.
            clickListener?.let {
                dismiss()
            }
        }

        // Confirm does not dismiss; the listener decides what follows.
        okView?.setOnClickListener {
            clickListener?.onConfirm()
        }

        titleView?.text = title
        closeView?.text = cancelText
        okView?.text = confirmText
        tipView?.text = tip

        return view
    }

    fun setTitle(title:String):PhysicalInsufficientDialog{
        this.title = title
        return this
    }

    fun setTip(tip:String):PhysicalInsufficientDialog{
        this.tip = tip
        return this
    }

    fun setCancelText(cancel:String):PhysicalInsufficientDialog{
        this.cancelText = cancel
        return this
    }

    fun setConfirmText(confirm:String):PhysicalInsufficientDialog{
        this.confirmText = confirm
        return this
    }

    /**
     * Fixed 260 by 140 dp window converted to pixels; context!! requires the dialog to be
     * attached.
     */
    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
        lp.width = DensityUtil.dpToPx(context!!, 260F)
        lp.height = DensityUtil.dpToPx(context!!, 140F)
    }

    /**
     * Returns this so that it chains with the text setters.
     */
    fun setOnConfirmListener(onClickInterface: OnConfirmListener):PhysicalInsufficientDialog {
        clickListener = onClickInterface
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    interface OnConfirmListener {
        fun onConfirm()
    }
}

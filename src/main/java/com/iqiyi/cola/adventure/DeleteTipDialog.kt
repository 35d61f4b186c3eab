/*
 * Shows a centered, fixed-size confirmation dialog. Its cancel button only closes it, and its back
 * button first runs the listener given to setDismissListener and then closes it.
 */
package com.iqiyi.cola.adventure

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.LotteryAction
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.dialog.BaseDialogFragment

class DeleteTipDialog : BaseDialogFragment() {

    /**
     * While this is null, tapping back just closes the dialog, the same as cancel.
     */
    private var dismissListener: LotteryAction? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.adventure_item_del_tip_layout, container)

    /**
     * The sizes are converted from dp, so the window is 260 by 131 dp on any screen density;
     * context!! needs the fragment to be attached here.
     */
    override fun onConfigWindow(layoutParam: WindowManager.LayoutParams?) {
        layoutParam?.let {
            it.gravity = Gravity.CENTER
        }

        layoutParam?.let {
            it.width = DensityUtil.dpToPx(context!!, 260f)
        }

        layoutParam?.let {
            it.height = DensityUtil.dpToPx(context!!, 131f)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<TextView>(R.id.cancel)!!.setOnClickListener({
            dismissAllowingStateLoss()
        })
        view!!.findViewById<TextView>(R.id.back)!!.setOnClickListener({

            // The listener runs before the dismiss call.
            dismissListener?.perform()
            dismissAllowingStateLoss()
        })
    }

    /**
     * Returns the dialog itself so the setter can be chained before the dialog is shown.
     */
    fun setDismissListener(dialogDismiss: LotteryAction): DeleteTipDialog {
        this.dismissListener = dialogDismiss
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

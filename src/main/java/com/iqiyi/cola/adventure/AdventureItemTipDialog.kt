/*
 * Shows a fixed-size, centered confirmation dialog with a title and two buttons. The button texts
 * and an optional action are passed in through chainable setters before the dialog is displayed.
 * The setters only store values in fields. onViewCreated copies them into the views, so setter
 * calls made after the view exists do not change what is shown. The confirm button runs the action
 * and then dismisses, while the cancel button only dismisses.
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

/**
 * 对话框
 */
class AdventureItemTipDialog : BaseDialogFragment() {

    private var cancelText: String? = null
    private var confirmText: String? = null
    private var title: String? = null
    private var dismissListener: LotteryAction? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.adventure_item_tip_layout, container)
    }

    /**
     * The size is fixed at 260 by 152 dp whatever the text length, and context!! throws if this
     * runs while the fragment is detached.
     */
    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        params?.gravity = Gravity.CENTER
        params?.width = DensityUtil.dpToPx(context!!, 260f)
        params?.height = DensityUtil.dpToPx(context!!, 152f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.cancel)!!.setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.title)!!.text = title
        view.findViewById<TextView>(R.id.cancel)!!.text = cancelText
        view.findViewById<TextView>(R.id.back)!!.text = confirmText
        // The action runs before dismissal and is skipped silently when no listener was set.
        view.findViewById<TextView>(R.id.back)!!.setOnClickListener {
            dismissListener?.perform()
            dismissAllowingStateLoss()

        }
    }

    fun setTitle(title: String): AdventureItemTipDialog {
        this.title = title
        return this
    }

    fun setCancelText(cancel: String): AdventureItemTipDialog {
        this.cancelText = cancel
        return this
    }

    fun setConfirmText(confirm: String): AdventureItemTipDialog {
        this.confirmText = confirm
        return this
    }

    fun setDismissListener(dialogDismiss: LotteryAction): AdventureItemTipDialog {
        this.dismissListener = dialogDismiss
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

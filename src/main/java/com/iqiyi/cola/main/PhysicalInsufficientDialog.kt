/*
 * Dialog fragment with a close button and an ok button, centred and sized 260 by 148 dp. The
 * companion show method stores two flags in the arguments bundle. onCreate reads them back, and
 * the ok handler uses them to decide whether to jump and whether to finish the host activity or
 * only dismiss. A caller's dismiss listener is kept in a field and called after the base onDismiss
 * runs.
 */
package com.iqiyi.cola.main

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.supercompetition.jumpFromType
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.dialog.BaseDialogFragment

class PhysicalInsufficientDialog : BaseDialogFragment() {
    /**
     * These defaults match the defaults of show, so a missing arguments bundle behaves like
     * calling show with no flags.
     */
    private var needClose = false
    private var needJump = true
    private var dismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog_White_NoTitle)
        needClose = arguments?.getBoolean("isNeedClose") ?: false
        needJump = arguments?.getBoolean("isNeedJump") ?: true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.physical_insufficient_layout, container)
        // dismissAllowingStateLoss lets the close tap work even after the host has saved its
        // state.
        root.findViewById<TextView>(R.id.close)!!.setOnClickListener { dismissAllowingStateLoss() }
        root.findViewById<TextView>(R.id.ok)!!.setOnClickListener {
            if (needJump) activity?.jumpFromType(2004)
            // When needClose is set, the host activity is finished instead of the dialog being
            // dismissed directly.
            if (needClose) activity?.finish() else dismissAllowingStateLoss()
        }
        return root
    }


    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        // params may be null, so each assignment is null-safe. The dp sizes are converted to
        // pixels for the current screen density.
        params?.gravity = Gravity.CENTER
        params?.width = DensityUtil.dpToPx(requireContext(), 260f)
        params?.height = DensityUtil.dpToPx(requireContext(), 148f)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // The caller's listener runs after the base class has handled the dismiss, and it receives
        // the same dialog.
        dismissListener?.onDismiss(dialog)
    }

    companion object {
        /**
         * The flags go into the arguments bundle under the keys that onCreate reads. The listener
         * is set directly on the instance before show.
         */
        fun show(fragmentManager: FragmentManager, needClose: Boolean = false, needJump: Boolean = true, dismissListener: DialogInterface.OnDismissListener? = null) {
            val dialog = PhysicalInsufficientDialog()
            val args = Bundle()
            args.putBoolean("isNeedClose", needClose)
            args.putBoolean("isNeedJump", needJump)
            dialog.arguments = args
            dialog.dismissListener = dismissListener
            dialog.show(fragmentManager, "PhysicalInsufficientIDialogfragment")
        }
    }
}

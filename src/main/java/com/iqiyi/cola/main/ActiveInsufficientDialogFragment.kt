/*
 * Shows a fixed-size dialog whose tip text arrives through fragment arguments. show() stores the
 * description under "boxDescription", onCreate reads it back, and onCreateView puts it on the tip
 * view. The ok button opens MainActivity with the "change_to_win_vip_tab" action, and close
 * dismisses the dialog. onConfigWindow centres the window and sizes it to 260 by 148 dp.
 */
package com.iqiyi.cola.main

import android.content.Intent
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

class ActiveInsufficientDialogFragment : BaseDialogFragment() {
    private var boxDescription: String? = null

    companion object {

        fun show(fragmentManager: android.support.v4.app.FragmentManager, boxDescription: String) {
            val fragment = ActiveInsufficientDialogFragment()
            val bundle = Bundle()
            bundle.putString("boxDescription", boxDescription)
            // The text goes into arguments rather than a field so the framework restores it when
            // it recreates the fragment.
            fragment.arguments = bundle
            fragment.show(fragmentManager, "ActiveInsufficientDialogFragment")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog_White_NoTitle)
        boxDescription = arguments?.getString("boxDescription")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.active_insufficient_layout, container)
        view.findViewById<TextView>(R.id.close)!!.setOnClickListener {
            // This dismiss variant does not throw if the host has already saved its state.
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.ok)!!.setOnClickListener {
            val ctx = context
            // Context is null once the fragment is detached, so a late click does nothing.
            if (ctx != null) {
                val intent = Intent(ctx, MainActivity::class.java)
                intent.action = "change_to_win_vip_tab"
                intent.putExtra("isNeedJump", true)
                ctx.startActivity(intent)
            }
        }
        // A missing argument leaves boxDescription null, which shows empty text.
        view.findViewById<TextView>(R.id.tip)!!.text = boxDescription
        return view
    }

    override fun onConfigWindow(lp: WindowManager.LayoutParams?) {
        lp?.gravity = Gravity.CENTER
        if (lp != null) {
            lp.width = DensityUtil.dpToPx(requireContext(), 260F)
        }
        if (lp != null) {
            lp.height = DensityUtil.dpToPx(requireContext(), 148F)
        }
    }
}

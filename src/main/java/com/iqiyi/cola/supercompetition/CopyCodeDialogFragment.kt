/*
 * Shows a code in a full-width dialog, 60dp tall, at the bottom of the screen. Tapping copy_code
 * copies the code to the clipboard as plain text, shows a toast and closes the dialog. The code
 * travels from newInstance through the arguments Bundle under "code" and is read back in onCreate.
 */
package com.iqiyi.cola.supercompetition

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.iqiyi.cola.R
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.dialog.BaseDialogFragment

class CopyCodeDialogFragment : BaseDialogFragment() {
    /**
     * Stays at its default value until onCreate reads the arguments.
     */
    private var code = ""

    companion object {
        /**
         * Passing the code through arguments lets the framework restore it when the fragment is
         * recreated.
         */
        fun newInstance(code: String): CopyCodeDialogFragment {
            val args = Bundle()
            args.putString("code", code)
            val fragment = CopyCodeDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.copy_activity_code_layout, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.copy_code).setOnClickListener {
            copyToClipboard(code)
            // dismissAllowingStateLoss does not throw if the state has already been saved.
            dismissAllowingStateLoss()
        }
    }

    override fun onConfigWindow(lp: WindowManager.LayoutParams?) {
        lp?.gravity = Gravity.BOTTOM
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The height is converted from 60dp to pixels. When lp is null, nothing is changed.
        lp?.height = DensityUtils.dpToPx(this, 60f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment)
        // A missing Bundle or key leaves the code at its default value.
        code = arguments?.getString("code") ?: ""
    }

    private fun copyToClipboard(code: String?) {
        if (code == null) {
            return
        }
        // If activity is null, the cast or the activity!! throws. The catch swallows that, so the
        // click still dismisses the dialog.
        try {
            (activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip = ClipData.newPlainText(null, code)
            Toast.makeText(activity!!, "\u590d\u5236\u6210\u529f", Toast.LENGTH_LONG).show()
        } catch (ignored: Exception) {
        }

    }
}

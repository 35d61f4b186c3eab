/*
 * Shows a full-screen notice when a competition cannot go on, with a single button that closes the
 * host activity. The back key is consumed. FLAG_NOT_TOUCH_MODAL lets touches outside the window
 * reach the windows behind it. onStart tints the status bar on Lollipop and later, and on
 * Marshmallow and later it also switches to dark status bar icons.
 */
package com.iqiyi.cola.competitionroom

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.dialog.BaseDialogFragment

class CompetitionExceptionDialogFragment : BaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog_Lottery)
    }

    override fun onConfigWindow(window: WindowManager.LayoutParams?) {
        // Assigning flags replaces any flags already set in the params rather than adding to them.
        window?.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        window?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.height = WindowManager.LayoutParams.MATCH_PARENT

        dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.competition_exception_layout, container)
    }

    override fun onStart() {
        super.onStart()
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.statusBarColor = Color.parseColor("#80FFD85A")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because back is consumed, finishing the activity is the only way out. Nothing happens if
        // the fragment is no longer attached.
        view.findViewById<Button>(Id.neutralBtn).setOnClickListener {
            activity?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

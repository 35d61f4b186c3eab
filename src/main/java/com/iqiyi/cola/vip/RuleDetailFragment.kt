package com.iqiyi.cola.vip

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.dialog.BaseDialogFragment

/**
 * The rule text comes through the constructor and is kept in the arguments, so the system can
 * recreate the fragment with the no-argument constructor; the lint check for the extra
 * constructor is suppressed.
 */
@SuppressLint("ValidFragment")
class RuleDetailFragment() : BaseDialogFragment() {

    constructor(ruleText: String) : this() {
        arguments = Bundle().apply { putString("rule_text", ruleText) }
    }

    private val ruleText: String? get() = arguments?.getString("rule_text")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is built, to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.setCanceledOnTouchOutside(true)
        return inflater.inflate(R.layout.dialog_fragment_rule_detail, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.ruleTV)!!.text = ruleText
        view.findViewById<TextView>(R.id.ruleTV)!!.setOnClickListener {
            dismissAllowingStateLoss()
        }
        (view.findViewById<TextView>(R.id.ruleTV)!!.parent as LinearLayout).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}

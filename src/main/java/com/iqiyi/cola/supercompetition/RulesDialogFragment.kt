/*
 * Shows a full-screen, title-less dialog with competition rules text passed through newInstance's
 * arguments bundle. The status bar is made transparent, and both the background container and the
 * positive button dismiss the dialog allowing state loss. After each global layout pass, the rules
 * text is measured with a StaticLayout at the view's current width. If the text is taller than the
 * view, a bottom margin is added so it can scroll.
 */
package com.iqiyi.cola.supercompetition

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.text.Layout
import android.text.StaticLayout
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.dialog.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_weekly_competition_rules.*

class RulesDialogFragment : BaseDialogFragment() {

    companion object {

        /**
         * Stores the rules string under the same key that onViewCreated reads back. Without these
         * arguments the measured text is empty and no rules are shown.
         */
        fun newInstance(rules: String): BaseDialogFragment {
            val dialogFragment = RulesDialogFragment()
            val bundle = Bundle()
            bundle.putString("com.iqiyi.cola.supercompetition.RULES_EXTRA", rules)
            dialogFragment.arguments = bundle
            return dialogFragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RulesDialog)
    }

    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        super.onConfigWindow(params)
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_weekly_competition_rules, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let {
            dialog?.window?.statusBarColor = ContextCompat.getColor(it, R.color.color_transparent)
        }
        parentContainer.setOnClickListener {
            dismissAllowingStateLoss()
        }
        ruleTitleTv.setText(R.string.str_rules_desc)
        rulesTv.setPunctuationConvert(true)
        val rules = arguments?.getString("com.iqiyi.cola.supercompetition.RULES_EXTRA")?.replace("", "")

        // The listener is never removed, so it runs on every layout pass. It depends on rulesTv
        // already having a measured width and height.
        rulesTv.viewTreeObserver.addOnGlobalLayoutListener {
            val rulesTextFullHeight = measureTextHeight(rulesTv, rules
                    ?: "")
            val textMeasureHeight: Int = rulesTv.measuredHeight
            // Example: if the text needs 900 px at the current width but the view measured 600 px,
            // the margin is set. When the text fits, the layout params are left unchanged.
            if (rulesTextFullHeight > textMeasureHeight) {
                val lp = rulesTv.layoutParams as ConstraintLayout.LayoutParams
                lp.bottomMargin = rulesTv.context.resources.getDimensionPixelSize(R.dimen.dp_20)
                //添加间距使得text可以滚动控制
                rulesTv.layoutParams = lp
            }
        }
        rulesTv.text = rules
        // ScrollingMovementMethod lets the TextView scroll its own overflowing text without a
        // surrounding ScrollView.
        rulesTv.movementMethod = ScrollingMovementMethod.getInstance()

        positiveBtn.setOnClickListener { dismissAllowingStateLoss() }
    }

    // Builds a StaticLayout without font padding, using the view's paint, width and line spacing,
    // so the height matches how rulesTv wraps the text. extendHeight adds that many pixels per
    // line gap: 5 lines with extendHeight 4 add 16, and the default 0 adds nothing.
    private fun measureTextHeight(textview: TextView, text: String, extendHeight: Int = 0): Int {
        val precessName = StaticLayout(text, textview.paint, textview.measuredWidth, Layout.Alignment.ALIGN_NORMAL, textview.lineSpacingMultiplier, textview.lineSpacingExtra, false)
        return precessName.height + (precessName.lineCount - 1) * extendHeight
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows a dialog with an optional title and a body text, both set through chainable setters before
 * the dialog is shown. onCreateView reads the stored alignment, title and content only when the
 * view is built, so setter calls made after that have no effect on the visible text. The window is
 * centered and stretched to the screen width minus a 75dp margin, with height following the
 * content. onClick dismisses the dialog.
 */
package com.iqiyi.cola.goldlottery

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.dialog.BaseDialogFragment

class VipAdditionDialog : BaseDialogFragment(), View.OnClickListener {
    private var contentView: TextView? = null
    private var titleView: TextView? = null
    private var content: String? = null
    private var titleContent: String? = null
    private var alignment: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_vip_addition, null)

        contentView = view.findViewById(R.id.tv_content)
        titleView = view.findViewById(R.id.title_content)
        // 1 aligns the content to the left, anything else centers it
        if (alignment == 1) {
            contentView?.gravity = Gravity.LEFT
        } else {
            contentView?.gravity = Gravity.CENTER
        }
        // The title is shown only when it is non-null and non-empty; otherwise it is set to GONE
        // so it takes no space above the content.
        if (titleContent != null && titleContent!!.isNotEmpty()) {
            titleView!!.text = titleContent
        } else {
            titleView!!.visibility = View.GONE
        }
        // Content is never checked, so a dialog built without setContent shows an empty body.
        contentView!!.text = content
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE drops the platform dialog title bar, leaving the layout's own title view
        // as the only heading.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Lottery)
    }

    /**
     * Each setter stores a plain field and returns this, so calls chain as
     * VipAdditionDialog().setTitle(t).setContent(c).setAlignment(1).
     */
    fun setContent(content: String): VipAdditionDialog {
        this.content = content
        return this
    }

    fun setTitle(titleContent: String): VipAdditionDialog {
        this.titleContent = titleContent
        return this
    }

    fun setAlignment(al: Int): VipAdditionDialog {
        alignment = al
        return this
    }

    override fun onClick(v: View) {
        dismiss()
    }

    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        val windowManager = activity?.windowManager
        val metrics = DisplayMetrics()
        windowManager?.defaultDisplay?.getMetrics(metrics)
        val width = metrics.widthPixels
        lp.gravity = Gravity.CENTER
        // If 75dp converts to 225px, a 1080px-wide screen gives a 855px-wide dialog.
        lp.width = width - DensityUtil.dpToPx(context!!, 75f)
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

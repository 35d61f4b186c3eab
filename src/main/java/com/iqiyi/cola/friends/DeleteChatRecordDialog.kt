/*
 * Confirmation dialog for deleting a chat record. newInstance puts a list position and an optional
 * title into the arguments, and onCreate reads them back. A tap anywhere on the dialog passes the
 * position to a listener and then closes the dialog.
 */
package com.iqiyi.cola.friends

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.dialog.BaseDialogFragment

class DeleteChatRecordDialog: BaseDialogFragment(), View.OnClickListener {

    private var titleView: TextView? = null

    /**
     * Passed back unchanged in onDeleteConfirmed.
     */
    private var position = 0

    private var deleteListener: OnDeleteListener? = null
    private var text = ""

    interface OnDeleteListener {
        fun onDeleteConfirmed(position: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog_Lottery)
        arguments?.apply {
            position = getInt("position")
            text = getString("text")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_del_chat_record, container)
        titleView = view.findViewById(R.id.title)
        // An empty text keeps the title from the layout.
        if (text.isNotEmpty()) titleView?.text = text
        // The whole root view is the click target, so any tap confirms.
        view.setOnClickListener(this)
        return view
    }

    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
        // Fixed 250 by 60 dp, converted to pixels and centred.
        lp.width = DensityUtils.dp2px(context!!, 250f)
        lp.height = DensityUtils.dp2px(context!!, 60f)
    }

    override fun onClick(v: View?) {
        (deleteListener ?: parentFragment as? OnDeleteListener ?: activity as? OnDeleteListener)
            ?.onDeleteConfirmed(position)
        dismissAllowingStateLoss()
    }

    fun setDeleteListener(listener: OnDeleteListener): DeleteChatRecordDialog {
        // Kept only in a field and not in the arguments, so after recreation the parent or
        // activity fallback is used; returns this for chaining.
        deleteListener = listener
        return this
    }

    companion object {

        fun newInstance(position: Int, text: String = ""): DeleteChatRecordDialog {
            val dialog = DeleteChatRecordDialog()
            val bundle = Bundle()
            bundle.putInt("position", position)
            bundle.putString("text", text)
            dialog.arguments = bundle
            return dialog
        }
    }

}

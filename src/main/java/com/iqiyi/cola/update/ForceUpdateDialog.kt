/*
 * Shows a dialog fragment that cannot be dismissed by the user, lists the version and change items
 * from checkVersionResult, and runs the download and install of the new package in place.
 * checkVersionResult must be set before the dialog starts, since onStart reads it and the button
 * handlers force-unwrap its version and url. Tapping update starts an RXDOWNLOAD download whose
 * callbacks switch visibility among four views: the update button, the progress area, a retry
 * button and an install button. Dismissal clears UpdateChecker.updateShowing and posts an event.
 */
package com.iqiyi.cola.update

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.iqiyi.cola.R
import com.iqiyi.cola.dialog.BaseDialog
import com.iqiyi.cola.update.event.UpdateDialogDismissEvent
import com.iqiyi.cola.main.widget.ProgressWidget
import org.greenrobot.eventbus.EventBus

class ForceUpdateDialog : BaseDialog() {

    /**
     * Set by the caller before showing; if null, the texts stay empty and the button handlers
     * throw on !!.
     */
    var checkVersionResult: CheckVersionResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog_NoTitle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Outside touches and cancel are both disabled, so together with the back-key listener
        // nothing but code can close this dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // Consume the back key so the dialog cannot be dismissed
        dialog.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_force_update, container)
    }

    override fun onStart() {
        super.onStart()
        val versionTv = view!!.findViewById<TextView>(R.id.version_tv)
        versionTv.text = checkVersionResult?.version

        // onStart can run again when the dialog returns to view, so the list is emptied first to
        // keep items from being appended twice.
        view!!.findViewById<LinearLayout>(R.id.update_item_ll).removeAllViews()
        checkVersionResult?.contextList?.forEach {
            // Inflated with no parent and not attached, then added to the container explicitly
            // below.
            val contentView = layoutInflater.inflate(R.layout.update_text_item, null, false)
            val contextTv: TextView = contentView.findViewById(R.id.update_item_tv)
            contextTv.text = it
            view!!.findViewById<LinearLayout>(R.id.update_item_ll).addView(contentView)
        }

        // Before the download starts, only the progress area is left visible.
        view!!.findViewById<TextView>(R.id.update_immediate_tv).setOnClickListener {
            view!!.findViewById<TextView>(R.id.update_immediate_tv).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.update_progress_rl).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.update_fail_retry_tv).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.update_success_install_tv).visibility = View.GONE

            // The first callback is empty, the second updates progress, the third receives a
            // success flag, and the fourth shows only the retry button.
            UpdateDownloader.getInstance(it.context).download(checkVersionResult?.version!!, checkVersionResult?.url!!,
                    UpdateDownloader.DownloadType.RXDOWNLOAD,
                    {

                    },{
                        // The percent string ends with '%', which is stripped before parsing
                        val progressString = it.percent()
                        // For "42.5%" the trimmed "42.5" becomes 0.425 for the ProgressWidget,
                        // while the label keeps the text "42.5%".
                        val progress = progressString.substring(0, progressString.length - 1).toFloat() / 100
                        view!!.findViewById<ProgressWidget>(R.id.update_pw).progress = progress
                        view!!.findViewById<TextView>(R.id.update_progress_tv).text =
                                String.format(getString(R.string.update_dialog_progress),
                                        "${progressString.substring(0, progressString.length - 1)}%")
                    },{ success ->
                        if (success) {
                            view!!.findViewById<TextView>(R.id.update_immediate_tv).visibility = View.VISIBLE
                            view!!.findViewById<RelativeLayout>(R.id.update_progress_rl).visibility = View.GONE
                            view!!.findViewById<TextView>(R.id.update_fail_retry_tv).visibility = View.GONE
                            view!!.findViewById<TextView>(R.id.update_success_install_tv).visibility = View.GONE

                            // install is passed the same url that was given to download.
                            UpdateDownloader.getInstance(it.context).install(checkVersionResult?.url!!)
                        } else {
                            view!!.findViewById<TextView>(R.id.update_immediate_tv).visibility = View.GONE
                            view!!.findViewById<RelativeLayout>(R.id.update_progress_rl).visibility = View.GONE
                            view!!.findViewById<TextView>(R.id.update_fail_retry_tv).visibility = View.GONE
                            view!!.findViewById<TextView>(R.id.update_success_install_tv).visibility = View.VISIBLE
                        }
                    },{
                        view!!.findViewById<TextView>(R.id.update_immediate_tv).visibility = View.GONE
                        view!!.findViewById<RelativeLayout>(R.id.update_progress_rl).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.update_fail_retry_tv).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.update_success_install_tv).visibility = View.GONE
            })
        }

        // Lets the user start install again from the install button.
        view!!.findViewById<TextView>(R.id.update_success_install_tv).setOnClickListener {
            UpdateDownloader.getInstance(it.context).install(checkVersionResult?.url!!)
        }

        view!!.findViewById<TextView>(R.id.update_fail_retry_tv).setOnClickListener {
            // Retry reuses the update click handler, so the view reset and the download call live
            // in one place.
            view!!.findViewById<TextView>(R.id.update_immediate_tv).performClick()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clears the showing flag so another update prompt can appear, and hands an UpdateDialogDismissEvent to
        // EventBus.
        UpdateChecker.updateShowing = false
        EventBus.getDefault().post(UpdateDialogDismissEvent())
    }
}

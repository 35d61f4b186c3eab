/*
 * Shows an optional-update dialog fragment that lists the version and change items from
 * checkVersionResult and lets the user defer or start the update. It does not track progress: the
 * update button hands the download to the DOWNLOAD_MANAGER type with empty callbacks and closes at
 * once. The back key and outside touches are blocked, so the later and update buttons are what
 * close it. Dismissal resets UpdateChecker.updateShowing and posts UpdateDialogDismissEvent, as
 * the forced dialog does.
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
import android.widget.TextView

import com.iqiyi.cola.R
import com.iqiyi.cola.dialog.BaseDialog
import com.iqiyi.cola.update.event.UpdateDialogDismissEvent
import org.greenrobot.eventbus.EventBus

class NonForceUpdateDialog : BaseDialog(){

    var checkVersionResult: CheckVersionResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog_NoTitle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_nonforce_update, container)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // Consume the back key so the dialog cannot be dismissed
        dialog.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val versionTv = view!!.findViewById<TextView>(R.id.version_tv)
        versionTv.text = checkVersionResult?.version

        // Emptied first because onStart can run again when the dialog returns to view, which would
        // otherwise append the items twice.
        view!!.findViewById<LinearLayout>(R.id.update_item_ll).removeAllViews()
        checkVersionResult?.contextList?.forEach {
            val contentView = layoutInflater.inflate(R.layout.update_text_item, null, false)
            val contextTv: TextView = contentView.findViewById(R.id.update_item_tv)
            contextTv.text = it
            view!!.findViewById<LinearLayout>(R.id.update_item_ll).addView(contentView)
        }

        view!!.findViewById<TextView>(R.id.update_later_tv).setOnClickListener {
            // dismissAllowingStateLoss does not throw when the fragment state has already been
            // saved.
            dismissAllowingStateLoss()
        }

        view!!.findViewById<TextView>(R.id.update_immediate_tv).setOnClickListener {
            // version and url are force-unwrapped, so a null checkVersionResult throws here.
            UpdateDownloader.getInstance(it.context).download(checkVersionResult?.version!!, checkVersionResult?.url!!,
                    UpdateDownloader.DownloadType.DOWNLOAD_MANAGER,
                    {},{
                }, {}, {})
            // Closes right after requesting the download; the callbacks are empty, so nothing
            // touches this view afterwards.
            dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        UpdateChecker.updateShowing = false
        EventBus.getDefault().post(UpdateDialogDismissEvent())
    }
}

/*
 * Shows the user agreement as a dialog that can only be left through its own buttons: touching
 * outside does not cancel it, and the back key is swallowed. onCreate sets the style and opens the
 * preferences file before onCreateView inflates the layout and builds three Epoxy models: a
 * header, the agreement text and a bottom bar. A click on the bottom bar stores agreement under
 * the "isagree" key and closes the dialog. A long click closes it and opens a second
 * AgreementDialog, where refusing kills the process and confirming stores agreement. Each choice
 * sends a type 20 pingback naming the page, block and seat.
 */
package com.iqiyi.cola.user

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Process
import android.support.v4.app.DialogFragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.EpoxyVisibilityTracker
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.dialog.BaseDialog
import com.iqiyi.cola.util.runDelayed
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.user.model.agreementBody
import com.iqiyi.cola.user.model.agreementBottom
import com.iqiyi.cola.user.model.agreementHeader
import com.iqiyi.cola.user.utils.EpoxyRecyclerViewWithoutScroll
import com.iqiyi.cola.user.utils.withModels

class AgreementDialogFragment : BaseDialog() {

    private lateinit var recyclerView: EpoxyRecyclerViewWithoutScroll
    private lateinit var btClose: ImageView
    private var title: String? = null
    /**
     * Null until onCreate, and it stays null if there is no context at that point; the ?. chains
     * that write "isagree" then skip the write.
     */
    private var preferences: SharedPreferences? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.activity_agreement, null)
        recyclerView = root.findViewById(R.id.recyclerView)
        btClose = root.findViewById(R.id.bt_close)
        GlideApp.with(btClose).load(R.drawable.ic_btn_close).into(btClose)
        setupRecyclerView(recyclerView)
        setupModels(recyclerView)
        // Closing here stores nothing, so "isagree" keeps whatever value it already had.
        btClose.setOnClickListener {
            dismissAllowingStateLoss()
        }
        return root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Together with BackKeyListener, these two calls leave the buttons in the content as the
        // only way to close the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setOnKeyListener(BackKeyListener())
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle_Close_Disable)
        if (this.preferences == null) {
            this.preferences = context?.getSharedPreferences("com.iqiyi.cola.agreement", Context.MODE_PRIVATE)
        }
        title = arguments?.getString("com.iqiyi.cola.user.UserSettingActivity.Title")
    }

    private fun setupRecyclerView(recyclerView: EpoxyRecyclerView) {
        EpoxyVisibilityTracker().attach(recyclerView)
    }

    private fun setupModels(recyclerView: EpoxyRecyclerView) {
        recyclerView.withModels {
            agreementHeader {
                setIdString("agreementHeaderHolder")

            }
            agreementBody {
                setId("agreementBodyHolder")
                // The agreement text is read from a raw resource, not passed in as a string.
                setTextRes(R.raw.agreement)
            }

            agreementBottom {
                setId("agreementBottomHolder")
                setOnClick {
                    PingbackManager2.instance.run {
                        send(buildPingback(type = "20", map = mapOf("rpage" to "colaprivacy1", "block" to "colaprivacy1_button", "rseat" to "agree")))
                    }
                    // apply writes asynchronously, and the dialog is dismissed right away without
                    // waiting for the write to finish.
                    preferences?.edit()?.putBoolean("isagree", true)?.apply()
                    dismissAllowingStateLoss()
                }
                // A long click counts as refusal: it closes this dialog, asks again in a second
                // dialog, and then logs a type 22 pingback for that dialog's page.
                setOnLongClick {
                    PingbackManager2.instance.run {
                        send(buildPingback(type = "20", map = mapOf("rpage" to "colaprivacy1", "block" to "colaprivacy1_button", "rseat" to "disagree")))
                    }
                    dismissAllowingStateLoss()
                    AgreementDialog()
                            .setTitle(getString(R.string.agreement_dialog_tip))
                            .setConfirmText(getString(R.string.agreement_confirm))
                            .setCancelText(getString(R.string.agreement_dialog_refuse))
                            .setListener(object : AgreementDialog.AgreementDialogListener {
                                override fun onCancel() {
                                    PingbackManager2.instance.run {
                                        send(buildPingback(type = "20", map = mapOf("rpage" to "colaprivacy2", "block" to "colaprivacy2_button", "rseat" to "disagree")))
                                    }
                                    // The pingback above is sent first; after the 500L delay given
                                    // to runDelayed, the dialog is dismissed and this process is
                                    // killed, which ends the app.
                                    runDelayed(500L) {
                                        dismissAllowingStateLoss()
                                        Process.killProcess(Process.myPid())
                                    }
                                }

                                override fun onConfirm() {
                                    PingbackManager2.instance.run {
                                        send(buildPingback(type = "20", map = mapOf("rpage" to "colaprivacy2", "block" to "colaprivacy2_button", "rseat" to "agree")))
                                    }
                                    preferences?.edit()?.putBoolean("isagree", true)?.apply()
                                    dismissAllowingStateLoss()
                                }
                            }).show(fragmentManager, "AgreementDialog")
                    PingbackManager2.instance.run {
                        send(buildPingback(type = "22", map = mapOf("rpage" to "colaprivacy2")))
                    }

                }
            }
        }
    }

    /**
     * Returns true for the back key, which consumes both its down and up events so the dialog
     * stays open; other keys return false and get the default handling.
     */
    class BackKeyListener : DialogInterface.OnKeyListener {
        //监听Dialog的返回事件
        override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
            //当按下的为返回键时
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    companion object {
        /**
         * The title is stored under the key that onCreate reads back; if no title is given, it
         * becomes an empty string rather than null.
         */
        fun newInstance(title: String = ""): AgreementDialogFragment {
            val agreementDialogFragment = AgreementDialogFragment()
            val arguments = Bundle()
            arguments.putString("com.iqiyi.cola.user.UserSettingActivity.Title", title)
            agreementDialogFragment.arguments = arguments
            return agreementDialogFragment
        }
    }

}

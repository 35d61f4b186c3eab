/*
 * Shows the user agreement as a list of three Epoxy models (header, body text, bottom bar) and
 * sends the user either to login or out of the app. onCreate opens the "com.iqiyi.cola.agreement"
 * preferences, reads the title extra, then sets up and fills the list. Agreeing, either by the
 * bottom model's click or by confirming the dialog raised from its long-click, stores
 * isagree=true, starts LoginActivity and finishes. Refusing in that dialog finishes and ends the
 * process.
 */
package com.iqiyi.cola.user

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.EpoxyVisibilityTracker
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.util.getStringOrNull
import com.iqiyi.cola.login.LoginActivity
import com.iqiyi.cola.user.model.agreementBody
import com.iqiyi.cola.user.model.agreementBottom
import com.iqiyi.cola.user.model.agreementHeader
import com.iqiyi.cola.user.utils.EpoxyRecyclerViewWithoutScroll
import com.iqiyi.cola.user.utils.withModels

class UserAgreementActivity : BaseActivity() {

    companion object

    private var title: String? = null
    private var preferences: SharedPreferences? = null

    private lateinit var recyclerView: EpoxyRecyclerViewWithoutScroll

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        if (preferences == null) {
            // MODE_PRIVATE keeps this file to the app; the "isagree" flag written by both agree
            // paths lives here.
            preferences = getSharedPreferences(
                "com.iqiyi.cola.agreement",
                Context.MODE_PRIVATE
            )
        }
        title = intent.getStringOrNull(
            "com.iqiyi.cola.user.UserSettingActivity.Title"
        )


        // recyclerView is lateinit, so it must be assigned here before setupRecyclerView and
        // populateModels use it.
        recyclerView = findViewById(R.id.recyclerView)
        setupRecyclerView(recyclerView)
        populateModels(recyclerView)
    }

    private fun setupRecyclerView(recyclerView: EpoxyRecyclerView) {
        // The tracker is attached before any models are built.
        EpoxyVisibilityTracker().attach(recyclerView)
    }

    private fun populateModels(recyclerView: EpoxyRecyclerView) {

        // Models are added in order, so the list shows header, then body, then bottom.
        recyclerView.withModels {

            agreementHeader {
                setIdString("agreementHeaderHolder")
            }

            agreementBody {
                setId("agreementBodyHolder")
                // The agreement body is read from the raw resource R.raw.agreement, not from a
                // string.
                setTextRes(R.raw.agreement)
            }

            agreementBottom {
                setId("agreementBottomHolder")
                setOnClick {
                    // 记录已同意协议后进入登录页
                    preferences
                        ?.edit()
                        ?.putBoolean("isagree", true)
                        ?.apply()
                    startActivity(
                        Intent(
                            this@UserAgreementActivity,
                            LoginActivity::class.java
                        )
                    )
                    // finish removes this screen from the back stack, so pressing back on the
                    // login screen does not return here.
                    finish()

                }
                // The model's refuse button calls its long-click listener.
                setOnLongClick {
                    // The dialog is shown through supportFragmentManager under the tag
                    // "AgreementDialog".
                    AgreementDialog()
                        .setTitle(getString(R.string.agreement_dialog_tip))
                        .setConfirmText(getString(R.string.agreement_confirm))
                        .setCancelText(getString(R.string.agreement_dialog_refuse))
                        .setListener(object : AgreementDialog.AgreementDialogListener {
                            override fun onConfirm() {
                                // Confirming repeats the direct agree path: apply writes the flag
                                // asynchronously before navigation starts.
                                preferences
                                    ?.edit()
                                    ?.putBoolean("isagree", true)
                                    ?.apply()
                                startActivity(
                                    Intent(
                                        this@UserAgreementActivity,
                                        LoginActivity::class.java
                                    )
                                )
                                finish()

                            }

                            override fun onCancel() {
                                // 拒绝协议时退出应用
                                finish()
                                // finish alone would only close this activity; exit(0) then ends
                                // the whole process.
                                Runtime.getRuntime().exit(0)
                            }
                        }).show(supportFragmentManager, "AgreementDialog")

                }
            }
        }
    }
}

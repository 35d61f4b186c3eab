package com.iqiyi.cola.user

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.t
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity2
import com.iqiyi.cola.util.IntentUtils
import com.iqiyi.cola.login.LoginActivity
import com.iqiyi.cola.user.model.AgreementBodyModel
import com.iqiyi.cola.user.model.AgreementBottomModel
import com.iqiyi.cola.user.model.AgreementHeaderModel
import com.iqiyi.cola.user.utils.EpoxyRecyclerViewWithoutScroll
import com.iqiyi.cola.user.utils.ModelBuilderUtils

class UserAgreementActivity : BaseActivity2() {

    companion object

    private var title: String? = null
    private var preferences: SharedPreferences? = null

    private lateinit var recyclerView: EpoxyRecyclerViewWithoutScroll

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        // The agreement flag lives in this private preferences file; anything reading it must use
        // the same file name and key.
        if (preferences == null) {
            preferences = getSharedPreferences(
                "com.iqiyi.cola.agreement",
                Context.MODE_PRIVATE
            )
        }
        title = IntentUtils.getStringExtra(
            intent,
            "com.iqiyi.cola.user.UserSettingActivity.Title"
        )


        recyclerView = findViewById(R.id.recyclerView)
        setupRecyclerView(recyclerView)
        populateModels(recyclerView)
    }

    private fun setupRecyclerView(recyclerView: EpoxyRecyclerView) {
        t().a(recyclerView)
    }

    private fun populateModels(recyclerView: EpoxyRecyclerView) {

        ModelBuilderUtils.buildModels(recyclerView) {

            // Epoxy tells models apart by id, so these three ids must stay distinct.
            AgreementHeaderModel()
                .id("agreementHeaderHolder")
                .addTo(this)

            AgreementBodyModel()
                .id("agreementBodyHolder")
                .setContent(R.raw.agreement)
                .addTo(this)

            AgreementBottomModel()
                .id("agreementBottomHolder")
                .setOnAgreeClickListener {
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
                    // Closing here keeps this screen off the back stack, so Back from login does
                    // not return to it.
                    finish()

                }
                .setOnRefuseClickListener {
                    AgreementDialog()
                        .setMessage(getString(R.string.agreement_dialog_tip))
                        .setPositiveText(getString(R.string.agreement_confirm))
                        .setNegativeText(getString(R.string.agreement_dialog_refuse))
                        .setListener(object : AgreementDialog.AgreementDialogListener {
                            // Same effect as the agree button: both paths must write the same
                            // "isagree" flag before opening login.
                            override fun onAgree() {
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

                            override fun onDisagree() {
                                // 拒绝协议时退出应用
                                finish()
                                // finish() only closes this screen; exit(0) then ends the whole
                                // process, so nothing of the app keeps running after the user
                                // refuses.
                                Runtime.getRuntime().exit(0)
                            }
                        }).show(supportFragmentManager, "AgreementDialog")

                }
                .addTo(this)
        }
    }
}

package com.iqiyi.cola.passport

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.iqiyi.account.primarydevice.PhoneUnderLoginUI
import com.iqiyi.avatar.EditPersonalInfoFragment
import com.iqiyi.changephone.ChangePhoneUI
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.host.LauncherUser
import com.iqiyi.cola.host.ShadowServiceBinding
import com.iqiyi.cola.host.waitFor
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.res.PassportResources
import com.iqiyi.passport.ui.LoginUiHelper
import com.iqiyi.passportsdk.PassportCore
import com.iqiyi.passportsdk.bean.CheckEnvResult
import com.iqiyi.passportsdk.login.LoginCallback
import com.iqiyi.passportsdk.mdevice.MdeviceState
import com.iqiyi.passportsdk.model.UserInfo
import com.iqiyi.pui.inspection.PhoneSafetyInspectionUI
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.velreren.android.video.ui.account.PhoneAccountActivity
import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView

/**
 * Signed in from the launcher by SMS (the phone bound, which the passport serves masked), the account home opened with
 * the SDK's own entry, LoginUiHelper.launchPhoneAccount(context, -2): the protect row asks to verify the phone, whose
 * safety inspection makes this device the primary one, and back on the account home it lists the online devices, where
 * one is signed out; the phone row inspects and opens change phone, on a later account home too, where a new phone's
 * texted code (a wrong one refused) moves the account, its masked phone shown on the account home, and on a later one
 * the protect row's inspection passes and the phone row opens change phone again; the profile row
 * opens the profile editor; the password row inspects, and the new password is kept: the old one is refused, the new
 * one signs in. In a JVM of its own (pom), as the other sign-ins from the launcher.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceBinding::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class AccountHomeRowsTest {

    @get:Rule
    val user = LauncherUser()
    private val passport get() = user.passport

    /** A new process holds no device state: the former test's account's cached device info let go. */
    @Before
    fun forgetCachedDeviceState() {
        MdeviceState.getInstance().apply { mdeviceInfo = null; onlineDevices = null }
    }

    private fun PhoneAccountActivity.currentPage() = supportFragmentManager.fragments.lastOrNull { it.isVisible }

    /** Signed in from the launcher with [phone]; the account home as launchPhoneAccount(-2) opens it. */
    private fun accountHome(phone: String): PhoneAccountActivity {
        val main = user.signIn(phone)
        LoginUiHelper.launchPhoneAccount(main, -2)
        return user.open(main, PhoneAccountActivity::class.java).get()
    }

    /** Waits out the inspection on [page] and taps the result's button. */
    private fun passInspection(page: PhoneAccountActivity) {
        waitFor("the inspection page") { page.currentPage() is PhoneSafetyInspectionUI }
        waitFor("the inspection result") { page.findViewById<View>(R.id.rl_inspect)?.isShown == true }
        page.findViewById<View>(R.id.tv_inspect_btn1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The protect row on [home] asks to verify the phone; its inspection makes this device [account]'s primary one. */
    private fun protectRowMakesThisDevicePrimary(home: PhoneAccountActivity, account: standin.PassportStandIn.Account) {
        waitFor("the protect row") { home.findViewById<View>(R.id.ll_user_protect).hasOnClickListeners() }
        home.findViewById<View>(R.id.ll_user_protect).performClick()
        waitFor("the ask to verify the phone") { ShadowDialog.getLatestDialog()?.let { it.isShowing &&
            it.findViewById<View>(PassportResources.Id.confirm_btn) != null } == true }
        confirmLatestDialog()
        passInspection(home)
        waitFor("this device made the primary one") { passport.devicesOf(account).primary != null }
    }

    private fun confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(PassportResources.Id.confirm_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The online device list's rows, each bound as the list binds it. */
    private fun deviceRows(page: PhoneAccountActivity): List<View> {
        @Suppress("UNCHECKED_CAST")
        val a = page.findViewById<PtrSimpleRecyclerView>(R.id.rcv_online_device)?.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?
            ?: return emptyList()
        return (0 until a.itemCount).filter { a.getItemViewType(it) != 1 }.map {
            a.createViewHolder(FrameLayout(page), a.getItemViewType(it)).also { h -> a.bindViewHolder(h, it) }.itemView
        }
    }

    @Test
    fun protectRowVerifiesThePhoneThenSignsADeviceOut() {
        val home = accountHome("13500000987")
        val account = passport.accountsByPhone.getValue("86:13500000987")
        passport.signInElsewhere(account, "pad-1", "Living room pad", "iPad")
        protectRowMakesThisDevicePrimary(home, account)
        home.handleBackPressed()
        waitFor("the account home again") { home.currentPage() is PhoneUnderLoginUI }
        waitFor("the protect state") { home.findViewById<TextView>(R.id.tv_open_protect).text.toString() ==
            home.getString(R.string.psdk_device_management_not_protect) }
        home.findViewById<View>(R.id.ll_user_protect).performClick()
        waitFor("the online devices") { deviceRows(home).size == 2 }
        deviceRows(home)[1].findViewById<View>(R.id.tv_offline).performClick()
        confirmLatestDialog()
        waitFor("the pad signed out") { !passport.devicesOf(account).online.containsKey("pad-1") }
    }

    /** The phone row tapped once it answers a tap, and its inspection passed: the change phone page. */
    private fun openChangePhone(home: PhoneAccountActivity) {
        waitFor("the phone row") { home.findViewById<View>(R.id.bind_phone_layout).hasOnClickListeners() }
        home.findViewById<View>(R.id.bind_phone_layout).performClick()
        passInspection(home)
        waitFor("the change phone page") { home.currentPage() is ChangePhoneUI }
    }

    @Test
    fun phoneRowInspectsThenOpensChangePhone() {
        val main = user.signIn("13500000988")
        LoginUiHelper.launchPhoneAccount(main, -2)
        val first = user.open(main, PhoneAccountActivity::class.java)
        openChangePhone(first.get())
        user.back(first)
        LoginUiHelper.launchPhoneAccount(main, -2)
        val second = user.open(main, PhoneAccountActivity::class.java)
        val home = second.get()
        openChangePhone(home)

        // A new phone, the code texted to it: a wrong one refused, the right one moves the account, shown masked.
        val form = home.currentPage()!!.view!!
        form.findViewById<EditText>(R.id.et_phone).setText("13500000998")
        form.findViewById<View>(R.id.tv_submit).performClick()
        waitFor("the code texted to the new phone") { passport.lastCodeFor("86", "13500000998") != null }
        val code = passport.lastCodeFor("86", "13500000998")!!
        user.typeCode(home, code.map { (it - '0' + 1) % 10 }.joinToString(""))
        waitFor("the wrong code refused") { ShadowToast.getLatestToast()?.view
            ?.findViewById<TextView>(PassportResources.Id.message)?.text?.toString() == "验证码错误" }
        user.typeCode(home, code)
        waitFor("the new phone on the account home") { home.currentPage() is PhoneUnderLoginUI &&
            home.currentPage()!!.view!!.findViewById<TextView>(R.id.tv_bind_phone).text.endsWith("135****0998") }
        assertEquals("13500000998", passport.accountsByPhone.getValue("86:13500000998").phone)

        // A later account home: the protect row leads to its inspection, the phone row to change phone again.
        user.back(second)
        LoginUiHelper.launchPhoneAccount(main, -2)
        val later = user.open(main, PhoneAccountActivity::class.java).get()
        protectRowMakesThisDevicePrimary(later, passport.accountsByPhone.getValue("86:13500000998"))
        later.handleBackPressed()
        openChangePhone(later)
    }

    @Test
    fun profileRowOpensTheProfileEditor() {
        val home = accountHome("13500000989")
        home.findViewById<View>(R.id.edit_info_layout).performClick()
        waitFor("the profile editor") { home.currentPage() is EditPersonalInfoFragment }
    }

    @Test
    fun passwordRowInspectsThenTheNewPasswordIsKept() {
        val home = accountHome("13500000990")
        val account = passport.accountsByPhone.getValue("86:13500000990")
        home.findViewById<View>(R.id.ll_user_pwd).performClick()
        passInspection(home)
        waitFor("the new password page") { home.findViewById<EditText>(R.id.et_passwd)?.isShown == true }
        home.findViewById<EditText>(R.id.et_passwd).setText("newpass77")
        home.findViewById<EditText>(R.id.et_passwd2).setText("newpass77")
        home.findViewById<View>(R.id.tv_submit).performClick()
        waitFor("the new password kept") { passport.passwordOf(account) == "newpass77" }

        (user.main.application as QYGameApp).loginSource.logout().blockingGet()
        assertEquals(false, signsIn("13500000990", "pw-13500000990"))
        assertEquals(true, signsIn("13500000990", "newpass77"))
    }

    /** Whether the passport's password sign-in (loginWithPassword) with [password] signs the user in. */
    private fun signsIn(phone: String, password: String): Boolean {
        var failed = false
        PassportCore.loginWithPassword("86", phone, password, object : LoginCallback {
            override fun onLoginSuccess() {}
            override fun onToast(msg: String?) {}
            override fun onVerifyRequired() {}
            override fun onLoginFailed(bean: UserInfo.LoginResponse?) { failed = true }
            override fun onBindRequired() {}
            override fun onErrorCode(code: String?) { failed = true }
            override fun onAuthPassed(response: UserInfo.LoginResponse?) {}
            override fun onError(checkEnvResult: CheckEnvResult?) { failed = true }
            override fun onNetworkError() { failed = true }
        })
        waitFor("the password sign-in's answer") { failed || PassportClient.isLoggedIn() }
        return PassportClient.isLoggedIn()
    }
}

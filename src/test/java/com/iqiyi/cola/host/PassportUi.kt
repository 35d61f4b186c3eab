package com.iqiyi.cola.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.iqiyi.accountflow.AccountFlowProxy
import com.iqiyi.avatar.EditInfoHelper
import com.iqiyi.cola.R
import com.iqiyi.cola.passport.PassportCore
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.res.PassportResources
import com.iqiyi.passport.ui.LoginUiHelper
import com.iqiyi.passportsdk.PassportBootstrap
import com.iqiyi.passportsdk.PassportInitHolder
import com.iqiyi.passportsdk.bean.CheckEnvResult
import com.iqiyi.passportsdk.internal.UserInfoHolder
import com.iqiyi.passportsdk.login.LoginCallback
import com.iqiyi.passportsdk.model.UserInfo
import com.iqiyi.pui.AccountUiManager
import com.iqiyi.pui.PhoneAccountController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.velreren.android.video.ui.account.PhoneAccountActivity
import org.velreren.android.video.ui.account.lite.LiteAccountActivity
import standin.PassportStandIn
import standin.StandInServers
import java.io.File

/**
 * Test harness (not the app's code), a rule: before each test, the passport stand-in on [servers] and the passport
 * SDK with its account UI as the app's start runs it (`PassportCore.init2`: modules, PassportInitializer2, network,
 * Fresco), the holders a former test filled let go first; after each test, the pages [launch] opened closed. Declare it
 * after the servers: `@get:Rule(order = 1)`.
 */
class PassportUi(private val servers: StandInServers) : ExternalResource() {

    lateinit var passport: PassportStandIn
        private set

    override fun before() {
        passport = PassportStandIn.install(servers.https)
        PassportBootstrap.initialized = false
        PassportInitHolder.instance = null
        AccountFlowProxy.delegate = null
        AccountUiManager.instance = null
        PhoneAccountController.factory = null
        UserInfoHolder.getInstance().updateUserInfo(UserInfo(), false)
        PassportCore.init2(RuntimeEnvironment.getApplication())
        waitFor("the passport bootstrap") { PassportBootstrap.initialized && AccountFlowProxy.delegate != null }
    }

    private val opened = mutableListOf<ActivityController<PhoneAccountActivity>>()

    override fun after() {
        opened.forEach { it.pause().stop().destroy() }
        opened.clear()
    }

    /** PhoneAccountActivity as LoginUiHelper.launchPhoneAccount opens it for [actionId], set up and idled. */
    fun launch(actionId: Int): PhoneAccountActivity {
        val app = RuntimeEnvironment.getApplication()
        LoginUiHelper.launchPhoneAccount(app, actionId)
        val controller = Robolectric.buildActivity(PhoneAccountActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        opened += controller
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /** LiteAccountActivity (the half screen) as LiteAccountActivity.start opens it from an activity for [actionId], set up and idled. */
    fun launchLite(actionId: Int): LiteAccountActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiteAccountActivity.start(caller, actionId)
        val lite = Robolectric.buildActivity(LiteAccountActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return lite
    }

    /** The text of the latest toast, as the passport UI shows its toasts (its own layout's message view). */
    fun toastText(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(PassportResources.Id.message)?.text?.toString()

    /**
     * The avatar menu behind [button] on [page], its album choice answered with a photo and the crop with a smaller
     * one written where the editor's temp file lies (the provider uri names it): waits for [account]'s new avatar,
     * its picture uploaded to the stand-in.
     */
    fun pickAvatar(page: Activity, button: Int, account: PassportStandIn.Account) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        page.findViewById<View>(button).performClick()
        waitFor("the avatar menu") { shadowOf(app).latestPopupWindow?.isShowing == true }
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.avatar_popup_menu_choice_two).performClick()

        val album = shadowOf(page).nextStartedActivityForResult
        val photo = jpeg(File(app.cacheDir, "photo.jpg"), 64)
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        shadowOf(Looper.getMainLooper()).idle()
        val crop = shadowOf(page).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        jpeg(File(EditInfoHelper.getTempFilePath(page, "EditPersonalTemp")), 48)
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, null)

        waitFor("the avatar set") { account.icon.isNotEmpty() }
        assertTrue(passport.headPics.getValue(account.icon).isNotEmpty())
    }

    private fun jpeg(file: File, side: Int): File {
        file.outputStream().use { Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** A new account at the stand-in, signed in with its password through the SDK (loginWithPassword). */
    fun signIn(phone: String, password: String = "pw-1"): PassportStandIn.Account {
        val account = passport.addAccount("86", phone, password)
        com.iqiyi.passportsdk.PassportCore.loginWithPassword("86", phone, password, object : LoginCallback {
            override fun onLoginSuccess() {}
            override fun onToast(msg: String?) {}
            override fun onVerifyRequired() {}
            override fun onLoginFailed(bean: UserInfo.LoginResponse?) {}
            override fun onBindRequired() {}
            override fun onErrorCode(code: String?) {}
            override fun onAuthPassed(response: UserInfo.LoginResponse?) {}
            override fun onError(checkEnvResult: CheckEnvResult?) {}
            override fun onNetworkError() {}
        })
        waitFor("the sign-in") { PassportClient.isLoggedIn() }
        return account
    }
}

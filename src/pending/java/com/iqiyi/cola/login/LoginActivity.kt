package com.iqiyi.cola.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity2
import com.iqiyi.cola.utils.StatusBarHelper
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.cola.chatsdk.ChatSdk
import com.iqiyi.cola.game.GameSdk
import com.iqiyi.cola.device.DeviceHelper
import com.iqiyi.cola.share.ShareSdk
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.models.User
import com.kaopiz.kprogresshud.KProgressHUD
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy

class LoginActivity : BaseActivity2() , LoginContract.View2{

    private var progressHud: KProgressHUD? = null

    private lateinit var shareSdk: ShareSdk
    private lateinit var loginSource: LoginSource

    lateinit var presenter: LoginContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setColor(this, ContextCompat.c(this, R.color.color_4))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // A missing or unreadable extra falls back to page 0, which shows WelcomeFragment.
        val page: Int = try {
            intent.getIntExtra("com.iqiyi.cola.login.PAGE", 0)
        } catch (e: Exception) {
            0
        }

        // Only 2 and 3 pick the register and verify pages; every other value shows the welcome
        // page.
        val fragment: Fragment = when (page) {
            2 -> RegisterFragment()
            3 -> VerifyFragment()
            else -> WelcomeFragment()
        }

        supportFragmentManager
                .a()
                .a(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                .a(android.R.id.content, fragment)
                .d()


        // The SSO error dialog opens over whichever page was chosen above.
        if (intent.getBooleanExtra("com.iqiyi.cola.login.PARAM_SSO_ERROR", false)) {
            SSODialog.show(this, close = true)
        }

        // Device and share setup run before getDeviceInfo and ShareSdk.create below use them.
        DeviceHelper.init(this)
        ShareSdk.init(applicationContext, true)
        shareSdk = ShareSdk.create(this)

        val device = DeviceHelper.getDeviceInfo(this)

        loginSource = (this.application as QYGameApp).loginSource
        // presenter is assigned only here, so onDestroy depends on onCreate having reached this
        // line.
        presenter = com.iqiyi.cola.login.LoginPresenter(this, device, loginSource, shareSdk)
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val page: Int = try {
            intent?.getIntExtra("com.iqiyi.cola.login.PAGE", 0) ?: 0
        } catch (e: Exception) {
            0
        }

        // These fragments get no typeCode or phone number, unlike those built in showPageFragment.
        val fragment: Fragment = when (page) {
            2 -> RegisterFragment()
            3 -> VerifyFragment()
            else -> WelcomeFragment()
        }

        supportFragmentManager
                .a()
                .a(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                .b(android.R.id.content, fragment)
                .a(fragment.javaClass.name)
                .d()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    override fun showLoading() {
        progressHud?.show()
    }

    override fun hideLoading() {
        progressHud?.dismiss()
    }

    override fun showToast(message: String) {
        ToastUtils.show(this, message)
    }

    private fun showPageFragment(page: Int, typeCode: Int = 1, phoneNumber: String = "") {
        val fragment: Fragment = when (page) {
            2 -> RegisterFragment.newInstance(typeCode)
            3 -> VerifyFragment.newInstance(phoneNumber, typeCode)
            else -> WelcomeFragment()
        }

        supportFragmentManager
                .a()
                .a(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                .b(android.R.id.content, fragment)
                .a(fragment.javaClass.name)
                .d()
    }

    override fun showPage(typeCode: Int) {
        showPageFragment(2, typeCode)
    }

    fun showVerifyCode(typeCode: Int, phoneNumber: String) {
        showPageFragment(3, typeCode, phoneNumber)
    }

    override fun openEditUserInfo() {
        // Request code 1010 must match the check in onActivityResult, or the edited user is never
        // reloaded.
        startActivityForResult(Intent(this, EditUseInfoActivity::class.java).apply {
            putExtra("com.iqiyi.cola.login.EditUseInfoActivity.isFromLogin", true)
        }, 1010)
    }

    private fun initGameAndChat(user: User, sign: String) {
        // A missing user id or id is sent as "0"; the access token serves as the sign for both
        // SDKs.
        GameSdk.login(this.application, user.userId() ?: "0", sign)
        val chatSdk = ChatSdk.getInstance(this.application)
        chatSdk.login(user.id() ?: "0", sign)
    }

    override fun onLoginSuccess(user: User, accessToken: String) {
        // Game and chat logins run before MainActivity starts, and finish() keeps this screen out
        // of the back stack.
        initGameAndChat(user, accessToken)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onCodeRequested(typeCode: Int, phoneNumber: String) {
        // The result is forwarded only when RegisterFragment fills the content container;
        // otherwise it is dropped.
        supportFragmentManager
                .a(android.R.id.content)
                ?.run {
                    if (this is RegisterFragment)
                        this.onCodeRequested(typeCode, phoneNumber)
                }
    }

    override fun onCountdown(left: Long) {
        // A null fragment fails the type check, so nothing happens without a VerifyFragment.
        supportFragmentManager
                .a(android.R.id.content).let {
                    if (it is VerifyFragment)
                        it.onCountdown(left)
                }
    }

    override fun onUserLoaded(user: User?, accessToken: String?, needEdit: Boolean, type: Int) {
        supportFragmentManager
                .a(android.R.id.content)
                ?.run {
                    if (this is VerifyFragment)
                        this.onUserLoaded(user, accessToken, needEdit, type)
                }

    }


    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        shareSdk.saveState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shareSdk.onActivityResult(requestCode, resultCode, data)

        // After the user info was edited, reload the user and token to finish the login
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            // Finishes the login only when both the user and the access token load; with no error
            // handler, a failure on either leaves the user on this screen.
            Singles.zip(loginSource.loadUser(), loginSource.accessToken())
                    .subscribeBy(
                            onSuccess = { pair -> onLoginSuccess(pair.first, pair.second) }
                    )
        }
    }

    companion object {

        /**
         * Sets both extras that onCreate and onNewIntent read; the defaults open the welcome page
         * without the SSO dialog.
         */
        fun start(context: Context, page: Int = 0, isSSOError: Boolean = false) {
            context.startActivity(Intent(context, LoginActivity::class.java)
                    .apply {
                        putExtra("com.iqiyi.cola.login.PAGE", page)
                        putExtra("com.iqiyi.cola.login.PARAM_SSO_ERROR", isSSOError)
                    }
            )
        }
    }
}

/*
 * Hosts the login flow as a single fragment in android.R.id.content, picking a RegisterFragment
 * for page 2, a VerifyFragment for page 3 and a WelcomeFragment for anything else. The page comes
 * from an intent extra at launch or from the presenter's View2 callbacks later.
 * PhoneLoginPresenter is created in onCreate and detached in onDestroy. Code, countdown and
 * user-loaded callbacks are passed to whichever fragment currently fills the container. A
 * successful login sets up the game socket and chat, then opens MainActivity; returning from the
 * profile editor with request code 1010 reloads the user and token to finish the same path.
 */
package com.iqiyi.cola.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import com.iqiyi.cola.AppConfigurator
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.util.StatusBarSetter
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.cola.chatsdk.ChatClient
import com.iqiyi.cola.share2.ShareManager
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.models.User
import com.kaopiz.kprogresshud.KProgressHUD
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy

class LoginActivity : BaseActivity() , LoginContract.View2{

    /**
     * Stays null until the end of onCreate, so showLoading or hideLoading called before then does
     * nothing.
     */
    private var progressHud: KProgressHUD? = null

    private lateinit var shareSdk: ShareManager
    /**
     * Taken from the QYGameApp application; both the presenter and the reload in onActivityResult
     * read from it.
     */
    private lateinit var loginSource: LoginSource

    lateinit var presenter: LoginContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarSetter.apply(this, ContextCompat.getColor(this, R.color.color_4))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // A missing extra gives 0, and any exception while reading it also falls back to 0, so the
        // welcome page is the default.
        val page: Int = try {
            intent.getIntExtra("com.iqiyi.cola.login.PAGE", 0)
        } catch (e: Exception) {
            0
        }

        // These fragments are built without arguments, unlike showPageFragment, which passes a
        // typeCode and phone number through newInstance.
        val fragment: Fragment = when (page) {
            2 -> RegisterFragment()
            3 -> VerifyFragment()
            else -> WelcomeFragment()
        }

        // After a recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a second one on top; the fragment built above is then simply
        // dropped.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                    .add(android.R.id.content, fragment)
                    .commitAllowingStateLoss()
        }


        // Set through start(isSSOError = true); the dialog opens over whichever page was added
        // above.
        if (intent.getBooleanExtra("com.iqiyi.cola.login.PARAM_SSO_ERROR", false)) {
            SSODialog.show(this, false, false)
        }

        // Share setup runs before ShareManager.getInstance below uses it.
        ShareManager.init(applicationContext, true)
        shareSdk = ShareManager.getInstance(this)

        // The cast throws if the application object is not a QYGameApp.
        loginSource = (this.application as QYGameApp).loginSource
        // Must follow the loginSource assignment, since the presenter is given that source.
        presenter = PhoneLoginPresenter(this, loginSource)
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
    }

    /**
     * A new intent for this running instance replaces the shown page instead of adding one, and
     * pushes the change onto the back stack so Back returns to the previous page.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val page: Int = try {
            // A null intent maps to page 0, the welcome page.
            intent?.getIntExtra("com.iqiyi.cola.login.PAGE", 0) ?: 0
        } catch (e: Exception) {
            0
        }

        val fragment: Fragment = when (page) {
            2 -> RegisterFragment()
            3 -> VerifyFragment()
            else -> WelcomeFragment()
        }

        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                .replace(android.R.id.content, fragment)
                .addToBackStack(fragment.javaClass.name)
                .commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // presenter is lateinit, so this throws if onCreate never reached its assignment.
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

    /**
     * For example, showVerifyCode(1, phone) becomes VerifyFragment.newInstance(phone, 1); each
     * page is named on the back stack by its fragment class name.
     */
    private fun showPageFragment(page: Int, typeCode: Int = 1, phoneNumber: String = "") {
        val fragment: Fragment = when (page) {
            2 -> RegisterFragment.newInstance(typeCode)
            3 -> VerifyFragment.newInstance(phoneNumber, typeCode)
            else -> WelcomeFragment()
        }

        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                .replace(android.R.id.content, fragment)
                .addToBackStack(fragment.javaClass.name)
                .commitAllowingStateLoss()
    }

    /**
     * Always opens the register page, carrying the caller's typeCode.
     */
    override fun showPage(typeCode: Int) {
        showPageFragment(2, typeCode)
    }

    fun showVerifyCode(typeCode: Int, phoneNumber: String) {
        showPageFragment(3, typeCode, phoneNumber)
    }

    override fun openEditUserInfo() {
        // Request code 1010 is the one onActivityResult checks to resume the login after editing.
        startActivityForResult(Intent(this, EditUseInfoActivity::class.java).apply {
            putExtra("com.iqiyi.cola.login.EditUseInfoActivity.isFromLogin", true)
        }, 1010)
    }

    private fun initGameAndChat(user: User, sign: String) {
        // The game socket is set up for the user; the access token serves as the chat SDK's sign.
        AppConfigurator.configureSocket(this.application, user)
        val chatSdk = ChatClient.getInstance(this.application)
        chatSdk.login(user.passportId, sign)
    }

    override fun onLoginSuccess(user: User, accessToken: String) {
        initGameAndChat(user, accessToken)
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the login screen, so Back from MainActivity does not lead back here.
        finish()
    }

    override fun onCodeRequested(typeCode: Int, phoneNumber: String) {
        supportFragmentManager
                .findFragmentById(android.R.id.content)
                ?.run {
                    // If another fragment is showing, the callback is dropped.
                    if (this is RegisterFragment)
                        this.onCodeRequested(typeCode, phoneNumber)
                }
    }

    override fun onCountdown(left: Long) {
        supportFragmentManager
                .findFragmentById(android.R.id.content).let {
                    if (it is VerifyFragment)
                        it.onCountdown(left)
                }
    }

    override fun onUserLoaded(user: User?, accessToken: String?, needEdit: Boolean, type: Int) {
        supportFragmentManager
                .findFragmentById(android.R.id.content)
                ?.run {
                    // Only a VerifyFragment receives the loaded user; other pages ignore the
                    // callback.
                    if (this is VerifyFragment)
                        this.onUserLoaded(user, accessToken, needEdit, type)
                }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to ShareManager first, whatever its request code, before the 1010
        // check below.
        ShareManager.onActivityResult(requestCode, resultCode, data, this)

        // After the user info was edited, reload the user and token to finish the login
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            // Finishes the login only when both the user and the access token load; a failure on
            // either is ignored and leaves the user on this screen.
            Singles.zip(loginSource.queryUserInfo2(refresh = true), loginSource.retrieveAuthCookie())
                    .subscribeBy(
                            onSuccess = { pair -> onLoginSuccess(pair.first, pair.second) },
                            onError = { }
                    )
        }
    }

    companion object {

        /**
         * The defaults open the welcome page (0) with no SSO error dialog.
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

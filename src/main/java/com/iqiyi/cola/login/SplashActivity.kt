/*
 * Decides where the app goes at launch by combining a minimum splash delay with a silent cookie
 * login. startLoginFlow zips a fixed timer with a login Single whose errors are wrapped into
 * LoginResult values, so the main-thread handler always receives a result and either opens
 * MainActivity or passes the error to handleLoginError. Errors lead to logout, the profile editor,
 * the login screen, or navigateNext, which picks the login or agreement screen from a stored flag.
 * The profile editor returns through onActivityResult with request code 1010, which reloads the
 * user before entering the main screen.
 */
package com.iqiyi.cola.login

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Looper
import com.iqiyi.net.ApiException
import com.iqiyi.net.ErrorCode
import com.iqiyi.cola.AppConfigurator
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.chatsdk.ChatClient
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.pingback.TraceTimer
import com.iqiyi.cola.user.UserAgreementActivity
import com.iqiyi.cola.util.StatusBarSetter
import com.iqiyi.cola.util.toast
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {

    private var prefs: SharedPreferences? = null
    /**
     * Only meaningful after navigateNext has read it from prefs.
     */
    private var isAgreed = false
    /**
     * Holds only the splash zip subscription started in startLoginFlow, which onDestroy disposes.
     */
    private var disposable: Disposable? = null
    /**
     * Set at the start of startLoginFlow; handleLoginError and onActivityResult assume it is
     * already initialised.
     */
    private lateinit var loginSource: LoginSource

    companion object {
        /**
         * Error codes that, like E01016, trigger a logout and then navigateNext.
         */
        private val errorCodes =
            arrayOf(
                "E00005",
                ErrorCode.TOKEN_EXPIRED.code
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        TraceTimer.startTrace("com.iqiyi.cola.pingback.AppStart")

        super.onCreate(savedInstanceState)

        // When the task already has activities below this one, a fresh launcher intent finishes
        // this instance instead of showing a second splash on top of the existing stack.
        if (!isTaskRoot) {
            val mainIntent = intent
            if (mainIntent != null) {
                val thisAction = mainIntent.action

                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == thisAction) {
                    finish()
                    return
                }
            }
        }

        StatusBarSetter.apply(this, -1)

        setContentView(R.layout.activity_splash)
        startLoginFlow()
    }

    override fun onResume() {
        super.onResume()

        // 空闲时上报启动耗时
        Looper.myQueue().addIdleHandler {
            // The trace value is divided by one million, so 1,250,000,000 is reported as 1250;
            // returning false removes the idle handler after its first run.
            val duration = TraceTimer.stopTrace("com.iqiyi.cola.pingback.AppStart") / 1000000
            val pingback = PingbackManager2.buildPingback(type = "3", map = mapOf("" to duration.toString()))
            PingbackManager2.send(pingback)
            false
        }
    }

    /**
     * 无感知登录流程
     */
    private fun startLoginFlow() {
        loginSource = (application as QYGameApp).loginSource

        // The 1500 ms timer ensures the splash stays visible at least that long even if login
        // finishes sooner.
        var uiResult = Single.timer(1500, TimeUnit.MILLISECONDS, Schedulers.computation())
        // Both outcomes end in onSuccess, so a login failure never fails the zip below; the error
        // travels inside the LoginResult instead.
        var dataResult = Single.create<LoginResult<Pair<User, String>>> { emitter ->

            if (emitter.isDisposed) {
                return@create
            }
            //开始请求数据及依次验证数据是否成功，如果验证失败直接抛异常push给下游，不再进行流程
            loginSource.loginByCookieDirect("").flatMap { user ->
                if (user.newUser) {
                    //用户信息未完善
                    throw ApiException(error = ErrorCode.profileUnedited)
                } else {
                    return@flatMap Singles.zip(
                        Single.just(user),
                        loginSource.retrieveAuthCookie()
                    )
                }
            }.map { it }
                .subscribeBy({
                    // The first lambda is the onError callback, so this wraps the failure with
                    // isSuccess false.
                    emitter.onSuccess(LoginResult(false, null, it))
                }, {
                    // The onSuccess callback wraps the user and cookie pair with isSuccess true.
                    emitter.onSuccess(LoginResult(true, it, null))
                })
        }
        // Zip emits once both the timer and the login result are ready, then switches to the main
        // thread for navigation.
        disposable = Singles.zip(uiResult, dataResult)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy({ }, {
                // The first element of the pair is the timer tick and is ignored.
                val mainResult = it.second
                if (mainResult.isSuccess) {
                    val user = mainResult.data!!.first
                    val token = mainResult.data.second
                    if (user.newUser) {
                        openEditUserInfo()
                    } else {
                        this.navigateToMain(user, token)
                    }
                } else {
                    handleLoginError(mainResult.error!!)
                }
            })
    }

    private fun handleLoginError(error: Throwable) {
        if (error is ApiException) {
            val code = error.code
            // E01016 and errorCodes log out and then go to navigateNext; NO_LOGIN logs out and
            // opens LoginActivity; an unedited profile opens the editor; any other code shows its
            // message as a toast before navigateNext.
            when (code) {
                "E01016" -> {
                    loginSource.logout().subscribeBy(onSuccess = {
                        navigateNext()
                    })
                }

                in errorCodes -> {
                    loginSource.logout().subscribeBy(onSuccess = {
                        navigateNext()
                    })
                }
                ErrorCode.profileUnedited.code -> {
                    this.openEditUserInfo()
                }
                ErrorCode.NO_LOGIN.code -> {
                    loginSource.logout().subscribeBy(onSuccess = {
                        LoginActivity.start(
                            this@SplashActivity
                        )
                        finish()
                    })
                }
                else -> {
                    if (error.code.contains("COLA")) {
                        toast("${error.message}")
                    } else {
                        toast(error.message.toString())
                    }
                    navigateNext()
                }
            }
        } else {
            // Errors that are not ApiException skip logout and go straight to navigateNext.
            navigateNext()
        }
    }

    private fun navigateNext() {
        if (prefs == null) {
            // Mode 0 is the private mode; the preferences are loaded once and reused.
            prefs = getSharedPreferences("com.iqiyi.cola.agreement", 0)
        }
        // A missing flag counts as not agreed, which leads to the agreement screen.
        isAgreed = prefs?.getBoolean("isagree", false) ?: false
        if (isAgreed) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            startActivity(Intent(this, UserAgreementActivity::class.java))
        }
        finish()
    }

    private fun navigateToMain(user: User, token: String) {
        // Socket and chat login are set up before MainActivity starts, using the same user and
        // token.
        AppConfigurator.configureSocket(this.application, user)

        val chatSdk = ChatClient.getInstance(this.application)
        chatSdk.login(user.passportId, token)

        val intent = Intent(this@SplashActivity, MainActivity::class.java)
        // The flag is added to the incoming intent first, so its extras are not null and the copy
        // below carries the flag to MainActivity.
        getIntent().putExtra("needShowShare", true)
        if (getIntent().extras != null) {
            intent.putExtras(getIntent().extras!!)
        }
        startActivity(intent)
        // Passing 0 for both animations switches off the transition into MainActivity.
        overridePendingTransition(0, 0)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1010 matches the request code used by openEditUserInfo.
        if (requestCode == 1010) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // After editing, the user is queried again with refresh and zipped with the
                    // auth cookie; any failure goes through the same handleLoginError routing.
                    Singles.zip(this.loginSource.queryUserInfo2(refresh = true), this.loginSource.retrieveAuthCookie())
                        .subscribeBy(onError = { handleLoginError(it) }, onSuccess = { pair ->
                            val user = pair.first
                            val accessToken = pair.second
                            this.navigateToMain(user, accessToken)
                        })
                }
                Activity.RESULT_CANCELED -> {
                    // Cancelling the editor closes the splash without navigating; other result
                    // codes do nothing.
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (disposable != null && disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }

    private fun openEditUserInfo() {
        startActivityForResult(
            Intent(this, EditUseInfoActivity::class.java),
            1010
        )
    }

    /**
     * Carries either data with isSuccess true or an error with isSuccess false, matching how
     * startLoginFlow builds it.
     */
    class LoginResult<T>(
        val isSuccess: Boolean = false,
        val data: T? = null,
        val error: Throwable? = null
    )
}

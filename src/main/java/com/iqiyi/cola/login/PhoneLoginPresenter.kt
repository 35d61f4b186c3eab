package com.iqiyi.cola.login

import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.login.cookie.LoginManager
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.callback.VerificationCallback
import com.iqiyi.passportsdk.helper.DeviceCallback
import com.iqiyi.passportsdk.helper.SmsLoginListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

/**
 * LoginActivity's presenter: the SMS code and the code login go to the passport server (the same
 * calls as the passport SMS pages, scenario 4, area code 86); the passport auth cookie then logs in
 * to the app API through LoginSource.
 */
class PhoneLoginPresenter(
        private val view: LoginContract.View2,
        private val loginSource: LoginSource) : LoginContract.Presenter {

    private val disposables = CompositeDisposable()
    private var detached = false

    override fun requestCode(typeCode: Int, phoneNumber: String) {
        view.showLoading()
        LoginManager.getInstance().requestVerification(4, phoneNumber, "86", object : VerificationCallback {
            override fun onSuccess() {
                if (detached) return
                view.hideLoading()
                view.onCodeRequested(typeCode, phoneNumber)
                startCountdown()
            }

            override fun onError(code: String, msg: String) {
                if (detached) return
                view.hideLoading()
                view.showToast(msg)
            }
        })
    }

    // One tick a second from 60 down to 0, for the resend button.
    private fun startCountdown() {
        disposables.add(Observable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                .map { 60 - it }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { view.onCountdown(it) }))
    }

    override fun login(typeCode: Int, phoneNumber: String, code: String) {
        view.showLoading()
        LoginManager.getInstance().verifyAuthCode(4, "86", phoneNumber, code, object : SmsLoginListener {
            override fun onSuccess(authCookie: String, isNewUser: Boolean) {
                // The passport account is loaded first, then the app API logs in with its cookie.
                PassportClient.registerListener(authCookie, object : DeviceCallback {
                    override fun onSuccess() {
                        loginToApp(typeCode, authCookie)
                    }

                    override fun onFailed(code: String, msg: String) = fail(msg)
                })
            }

            override fun onFailed(msg: String) = fail(msg)
        })
    }

    private fun loginToApp(typeCode: Int, authCookie: String) {
        disposables.add(loginSource.login(authCookie).subscribeBy(
                { fail(it.message ?: "") },
                { user ->
                    view.hideLoading()
                    // A new user fills in the profile first.
                    view.onUserLoaded(user, authCookie, user.newUser, typeCode)
                }))
    }

    private fun fail(msg: String) {
        if (detached) return
        view.hideLoading()
        view.showToast(msg)
    }

    override fun detach() {
        detached = true
        disposables.dispose()
    }
}

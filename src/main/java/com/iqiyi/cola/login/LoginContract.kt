package com.iqiyi.cola.login

import com.iqiyi.cola.models.User

/**
 * The legacy phone login: LoginActivity is the view, its pages (WelcomeFragment, RegisterFragment,
 * VerifyFragment) ask the presenter for an SMS code and log in with it.
 */
interface LoginContract {

    interface Presenter {
        /** Asks the passport server to send an SMS code to phoneNumber; answered in View2.onCodeRequested. */
        fun requestCode(typeCode: Int, phoneNumber: String)

        /** Logs in with the code on the passport server, then on the app API; answered in View2.onUserLoaded. */
        fun login(typeCode: Int, phoneNumber: String, code: String)

        /** Cancels pending work; the presenter is not used afterwards. */
        fun detach()
    }

    interface View2 {
        fun showLoading()
        fun hideLoading()
        fun showToast(message: String)
        fun showPage(typeCode: Int)
        fun openEditUserInfo()
        fun onLoginSuccess(user: User, accessToken: String)
        fun onCodeRequested(typeCode: Int, phoneNumber: String)
        fun onCountdown(left: Long)
        fun onUserLoaded(user: User?, accessToken: String?, needEdit: Boolean, type: Int)
    }
}

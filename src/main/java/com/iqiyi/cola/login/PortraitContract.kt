package com.iqiyi.cola.login

import android.content.ContentResolver
import com.iqiyi.cola.Callback2
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.login.model.Portrait
import com.iqiyi.cola.models.User
import java.io.IOException

interface PortraitContract {

    companion object Holder {
    }

    /**
     * What the edit screen asks of its presenter: load the config and user, check and update the
     * nickname, save the whole profile and save a portrait. execute() (from Callback2) cancels the
     * pending work.
     */
    interface Presenter : Callback2 {

        /**
         * Loads the app config and the user; the result comes back in View.onAppConfigLoaded.
         */
        fun dismissProgress()

        /**
         * Cancels a pending nickname update.
         */
        fun showProgress()

        /**
         * Sends the nickname after a short pause; the result comes back in View.onUploadFailed.
         */
        fun showMessage(nickName: String)

        fun showUploadResult(nickName: String, gender: Int, birthday: String, icon: String?)

        @Throws(IOException::class)
        fun savePortrait(contentResolver: ContentResolver, portrait: Portrait)
    }

    /**
     * The edit screen: holds its presenter and receives one callback for each result.
     */
    interface View {
        var presenter: Presenter

        fun showMessage(message: String)
        fun onUploadFailed(failedKind: Int, nickName: String, errorMessage: String)
        fun onSaveError(throwable: Throwable)
        fun onLoadError(throwable: Throwable)
        fun onUserLoaded(newUserInfo: User)
        fun onAppConfigLoaded(appConfig: AppConfig, user: User)
        fun onPortraitSelected(portrait: Portrait)
    }
}

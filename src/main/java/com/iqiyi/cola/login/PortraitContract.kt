package com.iqiyi.cola.login

import android.content.ContentResolver
import com.iqiyi.cola.Callback2
import com.iqiyi.cola.ValueHolder
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.login.model.Portrait
import com.iqiyi.cola.models.User
import java.io.IOException

interface PortraitContract {

    companion object Holder {
    }

    interface View2 : Callback2 {

        fun showProgress()
        fun showUploadResult(msg: String, code: Int, path: String, token: String)
        fun showMessage(msg: String)
        @Throws(IOException::class)
        fun savePortrait(contentResolver: ContentResolver, portrait: Portrait)
        fun dismissProgress()
    }

    interface Presenter : ValueHolder<View2> {

        fun onUploadFailed(code: Int, msg: String, path: String)
        fun onSaveError(throwable: Throwable)
        fun onLoadError(throwable: Throwable)
        fun onUserLoaded(user: User)
        fun onAppConfigLoaded(portraitList: AppConfig, user: User)
        fun onPortraitSelected(portrait: Portrait)
    }
}

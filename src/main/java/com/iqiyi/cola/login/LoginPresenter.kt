/*
 * Drives the profile-setup screen by calling LoginSource streams and passing each result or error
 * to the view callbacks. Most requests are added to one CompositeDisposable, which execute
 * releases all at once. The delayed nickname update is kept in its own field instead, so that a
 * later call can cancel it. savePortrait branches on the portrait type: one branch re-sends the
 * current user info with the portrait index as the icon, the other compresses and uploads a picked
 * image. Once execute has run, RxJava disposes any stream added to the composite afterwards right
 * away.
 */
package com.iqiyi.cola.login

import android.content.ContentResolver
import android.graphics.Bitmap
import android.provider.MediaStore
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.login.model.Portrait
import com.iqiyi.net.ApiException
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class LoginPresenter(
        private val view: PortraitContract.View,
        private val loginSource: LoginSource) : PortraitContract.Presenter {

    /**
     * Holds only the pending nickname request; showProgress and execute dispose it.
     */
    private var disposable: Disposable? = null
    private val compositeDisposable = CompositeDisposable()

    override fun dismissProgress() {
        // Zips the config (resubscribed up to three more times on error) with a force-refreshed
        // user query. The view receives the pair only when both succeed; an error from either is
        // just printed.
        compositeDisposable.add(
                Singles.zip(
                        loginSource.getAppConfig().retry(3),
                        loginSource.queryUserInfo2(refresh = true))
                        .subscribeBy(
                                { it.printStackTrace() },
                                { (config, user) ->
                                    view.onAppConfigLoaded(config, user)
                                }
                        )
        )
    }

    override fun showMessage(nickName: String) {
        // Cancels any earlier pending nickname request, so a burst of calls sends only the last
        // name.
        showProgress()
        // Waits one second before sending. A new call within that second disposes this chain
        // before the update is made.
        disposable = Single.timer(1000, TimeUnit.MILLISECONDS).flatMap {
                    this@LoginPresenter.loginSource.updateNickname(nickName) }
                .subscribeBy(
                        { err ->
                            if (err is ApiException && err.code in errorCodes) {
                                // Server errors whose code is in errorCodes are reported with code
                                // -1 and the server message. Every other error goes to
                                // onLoadError, and success reports code 0.
                                view.onUploadFailed(-1, nickName, err.errMessage)
                            } else {
                                view.onLoadError(err)
                            }
                        },
                        { view.onUploadFailed(0, nickName, "") }
                )
    }

    override fun showProgress() {
        disposable?.dispose()
    }

    override fun showUploadResult(nickName: String, gender: Int, birthday: String, icon: String?) {
        compositeDisposable.add(
                loginSource.updateUserInfo(nickName, gender, birthday = birthday, icon = icon)
                        .subscribeBy(
                                { view.onLoadError(it) },
                                { view.onUserLoaded(it) }
                        )
        )
    }

    @Throws(IOException::class)
    override fun savePortrait(contentResolver: ContentResolver, portrait: Portrait) {
        when (portrait.type) {
            // 0: a built-in avatar chosen by index, 1: an image picked from the device
            0 -> loadUserProfile(portrait)
            1 -> uploadPortraitFile(contentResolver, portrait)
        }
    }

    @Throws(IOException::class)
    private fun uploadPortraitFile(contentResolver: ContentResolver, portrait: Portrait) {
            val uri = portrait.uri
            val bm = MediaStore.Images.Media.getBitmap(contentResolver, uri)
            // Only the width is checked, so a 640x480 image becomes 320x320 and a 300x900 image is
            // kept unscaled.
            val map = if (bm.width > 320) Bitmap.createScaledBitmap(bm, 320, 320, false) else bm
            ByteArrayOutputStream().use {
                // Writes at full JPEG quality into the buffer whose bytes form the request body.
                map.compress(Bitmap.CompressFormat.JPEG, 100, it)
                val body = RequestBody.create(MediaType.parse("image/*"), it.toByteArray())
                // The server receives the image under the form field "imageFile".
                val file = MultipartBody.Part.createFormData("imageFile", "1.png", body)
                compositeDisposable.add(
                        loginSource.uploadAvatar(file).subscribeBy(
                                { err -> view.onSaveError(err) },
                                { view.onPortraitSelected(portrait) }
                        )
                )
            }
    }

    private fun loadUserProfile(portrait: Portrait) {
        compositeDisposable.add(
                loginSource.queryUserInfo2().flatMap {
                    // If nickNameAuditStatus is 2, the nickname under audit is sent, or an empty
                    // string if that is null; otherwise the current nickname is sent. A missing
                    // birthday becomes "2000-01-01", and the icon is the portrait index as text,
                    // so index 3 sends "3".
                    loginSource.updateUserInfo(
                            if (it.auditStatus?.nickNameAuditStatus != 2) it.nickName
                            else it.auditStatus?.nickNameAudit ?: "",
                            it.sex, birthday = it.birthday ?: "2000-01-01",
                            icon = portrait.index.toString())
                }.subscribeBy(
                        { view.onSaveError(it) },
                        { view.onPortraitSelected(portrait) }
                )
        )
    }

    override fun execute() {
        // Both must be disposed, since the nickname request is not in the composite.
        disposable?.dispose()
        compositeDisposable.dispose()
    }

   companion object {
        private val errorCodes = arrayOf("E00007", "E01015")
    }
}

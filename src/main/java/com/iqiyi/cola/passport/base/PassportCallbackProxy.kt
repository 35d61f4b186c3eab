/*
 * Bridges the passport SDK's login callbacks to the app's own PassportCallback listeners, which
 * register through addCallback and are kept in one list. Cancel and logout events are forwarded to
 * each listener at once. On success, retrievePassportInfo first zips two lookups against the
 * passport module, and each listener then gets the resulting PassportInfo. If the lookups fail,
 * only a log entry is written and listeners hear nothing. The Optional getters run the same two
 * module requests synchronously.
 */
package com.iqiyi.cola.passport.base

import android.annotation.SuppressLint
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.passport.PassportCallback
import com.iqiyi.passportsdk.external.PassportCallback as SdkPassportCallback
import com.iqiyi.passportsdk.model.PassportExBean
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy
import java.util.Collections
import java.util.Optional
import org.velreren.video.module.icommunication.ModuleManager

object PassportCallbackProxy : SdkPassportCallback {

    /**
     * The list is wrapped by Collections.synchronizedList, yet every access in this object also
     * locks on the object itself. Listeners therefore run under that monitor, and a slow listener
     * delays addCallback calls from other threads.
     */
    private val callbacks =
        Collections.synchronizedList(arrayListOf<PassportCallback>())

    /**
     * Duplicates are kept, so registering the same callback twice makes it receive each event
     * twice.
     */
    fun addCallback(callback: PassportCallback) {
        synchronized(this) {
            callbacks.add(callback)
        }
    }

    /**
     * Callbacks run while the lock is held. It is re-entrant, so a callback that calls addCallback
     * here would change the list mid-loop and make the iterator throw
     * ConcurrentModificationException.
     */
    // The SDK reports a cancelled login flow; listeners hear it as onStart.
    override fun onLoginCancel() {
        synchronized(this) {
            callbacks.forEach {
                it.onStart()
            }
        }
    }

    override fun onLogout() {
        Logger.debug("PassportSdk", "PassportCallbackProxy onLogout: ")
        synchronized(this) {
            callbacks.forEach {
                it.onLogout()
            }
        }
    }

    /**
     * Silences the lint warning about ignoring the Disposable that subscribeBy returns. Because
     * the subscription is not kept, it cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    override fun onLoginSuccess() {
        // The first lambda is the error handler: if either lookup fails, the failure is only
        // logged. With no scheduler set, both lookups and the success lambda run on the thread
        // that called onLoginSuccess.
        retrievePassportInfo().subscribeBy({
            Logger.warn("PassportSdk", "onLogin: retrievePassportInfo $it")
        }) {
            Logger.debug("PassportSdk", "PassportCallbackProxy onLogin: $it")
            synchronized(this) {
                callbacks.forEach { callback ->
                    callback.onPassportInfo(it)
                }
            }
        }
    }

    fun retrievePassportInfo(): Single<PassportInfo> {
        // zip pairs the two results. If either Single errors, the zip fails with that
        // UnLoginException and this map never runs.
        return Singles.zip(getUserIdSingle(), getAuthCookieSingle()).map { infos ->
            // Throw exception if failed to get user id or auth cookie.
            if (!infos.first.isPresent || !infos.second.isPresent) throw UnLoginException(
                IllegalStateException(
                    "retrievePassportInfo failed"
                )
            )
            val userId = infos.first.get()
            val authCookie = infos.second.get()
            PassportInfo(userId, authCookie)
        }
    }

    private fun getUserIdSingle(): Single<Optional<String>> {
        return Single.create<Optional<String>> {
            // A subscriber that is already disposed gets no signal, and the module is not queried.
            if (it.isDisposed) return@create
            try {
                // Optional.of throws NullPointerException when the module returns null. The catch
                // below turns that, like any lookup failure, into UnLoginException, so this Single
                // never succeeds with an empty Optional.
                it.onSuccess(
                    Optional.of(
                        ModuleManager
                            .getInstance()
                            .passportModule
                            .getDataFromModule<String>(PassportExBean.obtain(103))
                    )
                )
            } catch (ex: Exception) {
                it.onError(UnLoginException(ex))
            }
        }
    }

    /**
     * Same shape as getUserIdSingle but sends request 102. Null results and exceptions end the
     * same way, as UnLoginException.
     */
    private fun getAuthCookieSingle(): Single<Optional<String>> {
        return Single.create<Optional<String>> {
            if (it.isDisposed) return@create
            try {
                it.onSuccess(
                    Optional.of(
                        ModuleManager
                            .getInstance()
                            .passportModule
                            .getDataFromModule<String>(PassportExBean.obtain(102))
                    )
                )
            } catch (ex: Exception) {
                it.onError(UnLoginException(ex))
            }
        }
    }

    /**
     * Unlike the Single version, a null from the module gives an empty Optional instead of an
     * error. The call runs at once on the caller's thread, and exceptions from the module are not
     * caught here.
     */
    fun getUserIdOptional(): Optional<String> {
        return Optional.ofNullable(
            ModuleManager
                .getInstance()
                .passportModule
                .getDataFromModule<String>(PassportExBean.obtain(103))
        )
    }

    /**
     * Synchronous counterpart of getAuthCookieSingle, with the same null and exception handling as
     * getUserIdOptional.
     */
    fun getAuthCookieOptional(): Optional<String> {
        return Optional.ofNullable(
            ModuleManager
                .getInstance()
                .passportModule
                .getDataFromModule<String>(PassportExBean.obtain(102))
        )
    }
}

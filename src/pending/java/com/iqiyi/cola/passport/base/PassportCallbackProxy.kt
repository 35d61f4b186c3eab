package com.iqiyi.cola.passport.base

import android.annotation.SuppressLint
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.passport.PassportCallback
import com.iqiyi.passportsdk.c.e_2
import com.iqiyi.passportsdk.model.PassportExBean
import e.a.b_2
import io.b.i.a
import io.b.i.d_2
import io.b.v
import java.util.Collections
import org.velreren.video.module.icommunication.ModuleManager

object PassportCallbackProxy : e_2 {

    /**
     * Every add and every iteration is also wrapped in synchronized(this). The list's own lock
     * would not cover forEach, which walks a plain iterator.
     */
    private val callbacks =
        Collections.synchronizedList(arrayListOf<PassportCallback>())

    fun addCallback(callback: PassportCallback) {
        // Duplicates are not filtered, so a callback added twice is notified twice.
        synchronized(this) {
            callbacks.add(callback)
        }
    }

    /**
     * Callbacks run while the lock is held. It is re-entrant, so a callback that calls addCallback
     * here would change the list mid-loop and make the iterator throw
     * ConcurrentModificationException.
     */
    override fun a() {
        synchronized(this) {
            callbacks.forEach {
                it.onStart()
            }
        }
    }

    override fun b() {
        Logger.instance.debug("PassportSdk", "PassportCallbackProxy onLogout: ")
        synchronized(this) {
            callbacks.forEach {
                it.onLogout()
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun c() {
        // Only the second lambda reaches the callbacks. The first just logs, so listeners hear
        // nothing on that path.
        retrievePassportInfo().a({
            Logger.instance.warn("PassportSdk", "onLogin: retrievePassportInfo $it")
        }) {
            Logger.instance.debug("PassportSdk", "PassportCallbackProxy onLogin: $it")
            synchronized(this) {
                callbacks.forEach { callback ->
                    callback.onPassportInfo(it)
                }
            }
        }
    }

    fun retrievePassportInfo(): v<PassportInfo> {
        return d_2.a(getUserIdSingle(), getAuthCookieSingle()).b { infos ->
            // Throw exception if failed to get user id or auth cookie.
            if (!infos.first.c() || !infos.second.c()) throw UnLoginException(
                IllegalStateException(
                    "retrievePassportInfo failed"
                )
            )
            val userId = infos.first.b()
            val authCookie = infos.second.b()
            PassportInfo(userId, authCookie)
        }
    }

    private fun getUserIdSingle(): v<b_2<String>> {
        return v.a<b_2<String>> {
            if (it.b()) return@a
            try {
                it.a(
                    b_2.a(
                        ModuleManager
                            .getInstance()
                            .passportModule
                            .getDataFromModule<String>(PassportExBean.a(103))
                    )
                )
            } catch (ex: Exception) {
                // Lookup exceptions are wrapped in UnLoginException, the same type the c() check
                // in retrievePassportInfo throws.
                it.a(UnLoginException(ex))
            }
        }
    }

    private fun getAuthCookieSingle(): v<b_2<String>> {
        return v.a<b_2<String>> {
            if (it.b()) return@a
            try {
                it.a(
                    b_2.a(
                        ModuleManager
                            .getInstance()
                            .passportModule
                            .getDataFromModule<String>(PassportExBean.a(102))
                    )
                )
            } catch (ex: Exception) {
                it.a(UnLoginException(ex))
            }
        }
    }

    /**
     * Looks up synchronously with no try/catch, so unlike the single versions, exceptions reach
     * the caller unwrapped.
     */
    fun getUserIdOptional(): b_2<String> {
        return b_2.b(
            ModuleManager
                .getInstance()
                .passportModule
                .getDataFromModule<String>(PassportExBean.a(103))
        )
    }

    fun getAuthCookieOptional(): b_2<String> {
        return b_2.b(
            ModuleManager
                .getInstance()
                .passportModule
                .getDataFromModule<String>(PassportExBean.a(102))
        )
    }
}

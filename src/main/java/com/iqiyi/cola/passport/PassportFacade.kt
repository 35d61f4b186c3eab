/*
 * Thin public entry point that forwards each call one-to-one to PassportCore and adds no state or
 * logic of its own. init must be called before the others, because PassportCore.config is set only
 * there.
 */
package com.iqiyi.cola.passport

import android.app.Application
import android.content.Context
import com.iqiyi.cola.passport.base.PassportInfo
import io.reactivex.Single
import java.util.Optional

object PassportFacade {

    fun init(application: Application) {
        PassportCore.init2(application)
    }

    fun initWithContext(context: Context?) {
        // Despite its name, this starts the phone-permission check and opens the login page;
        // nothing is initialized.
        PassportCore.requestPhonePermission(context)
    }

    fun logout() {
        PassportCore.logout()
    }

    /**
     * Forwards to saveAccountIds, which stores colaId under passportId.
     */
    fun saveColaId(passportId: String, colaId: String) {
        PassportCore.saveAccountIds(passportId, colaId)
    }

    fun setLoggedIn(loggedIn: Boolean) {
        PassportCore.setLoggedIn(loggedIn)
    }

    fun isLoggedIn(): Boolean {
        return PassportCore.isLoggedIn()
    }

    fun isSdkReady(): Boolean {
        return PassportCore.isSdkReady()
    }

    fun getPassportInfoFlow(): Single<PassportInfo> {
        return PassportCore.getPassportInfoFlow()
    }

    fun addCallback(callback: PassportCallback) {
        PassportCore.addCallback(callback)
    }

    fun registerListener() {
        PassportCore.registerListener()
    }

    fun getUserIdStream(): Optional<String> {
        return PassportCore.getUserIdStream()
    }

    fun getSecondIdStream(): Optional<String> {
        return PassportCore.getSecondIdStream()
    }

    fun getQyId(): String {
        return PassportCore.getQyId()
    }
}
